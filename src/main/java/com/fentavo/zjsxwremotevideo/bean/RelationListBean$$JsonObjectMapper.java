/*
 * Converts RelationListBean to and from JSON, reading an errorCode string and a record array whose
 * elements go to the RelationInfoBean mapper. parse walks the object's fields and hands each to
 * parseField, whose array branch drives the nested mapper element by element. serialize calls the
 * same nested mapper for each list item.
 */
package com.fentavo.zjsxwremotevideo.bean;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class RelationListBean$$JsonObjectMapper extends JsonMapper<RelationListBean> {
    /**
     * Looked up once from LoganSquare when this class loads, then shared by parse and serialize.
     */
    private static final JsonMapper<RelationInfoBean> COM_AXW_ZJSXWREMOTEVIDEO_BEAN_RELATIONINFOBEAN__JSONOBJECTMAPPER = LoganSquare.mapperFor(RelationInfoBean.class);

    @Override
    public RelationListBean parse(JsonParser jsonParser) throws IOException {
        RelationListBean instance = new RelationListBean();
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();
            parseField(instance, fieldName, jsonParser);
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public void parseField(RelationListBean instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("errorCode".equals(fieldName)) {
            instance.setErrorCode(jsonParser.getValueAsString(null));
        } else if ("record".equals(fieldName)) {
            // Only an array fills the list, and an empty array gives an empty list. JSON null or
            // any other value stores null.
            if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
                List<RelationInfoBean> list = new ArrayList<>();
                // Each nextToken lands on an element's first token, and the nested parse leaves
                // the parser on that element's last token. The next call therefore reaches the
                // following element or the closing bracket. An element that is not an object, such
                // as null, is added as a null entry.
                while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
                    list.add(COM_AXW_ZJSXWREMOTEVIDEO_BEAN_RELATIONINFOBEAN__JSONOBJECTMAPPER.parse(jsonParser));
                }
                instance.setRecord(list);
                return;
            }
            instance.setRecord(null);
        }
    }

    @Override
    public void serialize(RelationListBean object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        if (object.getErrorCode() != null) {
            jsonGenerator.writeStringField("errorCode", object.getErrorCode());
        }
        List<RelationInfoBean> lslist = object.getRecord();
        // A null list drops the record key, and null items are skipped, so [a, null] parsed and
        // written again comes out as [a].
        if (lslist != null) {
            jsonGenerator.writeFieldName("record");
            jsonGenerator.writeStartArray();
            for (RelationInfoBean lsitem : lslist) {
                if (lsitem != null) {
                    COM_AXW_ZJSXWREMOTEVIDEO_BEAN_RELATIONINFOBEAN__JSONOBJECTMAPPER.serialize(lsitem, jsonGenerator, true);
                }
            }
            jsonGenerator.writeEndArray();
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
