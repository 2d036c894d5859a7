/*
 * Converts PayStateBean to and from JSON with a streaming parser and generator. parse steps
 * through the object's fields and dispatches each value to parseField by exact key, and serialize
 * writes the fields back under the same names.
 */
package com.fentavo.zjsxwremotevideo.bean;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class PayStateBean$$JsonObjectMapper extends JsonMapper<PayStateBean> {
    @Override
    public PayStateBean parse(JsonParser jsonParser) throws IOException {
        PayStateBean instance = new PayStateBean();
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        // A value that is not an object, such as JSON null, is skipped and gives null, not a bean.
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
    public void parseField(PayStateBean instance, String fieldName, JsonParser jsonParser) throws IOException {
        // Read with getValueAsDouble, so a number or numeric string converts and any other value
        // gives 0.0; keys other than these three change nothing.
        if ("Total_money".equals(fieldName)) {
            instance.setTotal_money(jsonParser.getValueAsDouble());
        } else if ("errorCode".equals(fieldName)) {
            instance.setErrorCode(jsonParser.getValueAsString(null));
        } else if ("isSuccess".equals(fieldName)) {
            instance.setIsSuccess(jsonParser.getValueAsBoolean());
        }
    }

    @Override
    public void serialize(PayStateBean object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        // Total_money and isSuccess are primitives and always written, so a bean that was never
        // filled still serializes as 0.0 and false. errorCode is left out when null.
        jsonGenerator.writeNumberField("Total_money", object.getTotal_money());
        if (object.getErrorCode() != null) {
            jsonGenerator.writeStringField("errorCode", object.getErrorCode());
        }
        jsonGenerator.writeBooleanField("isSuccess", object.isIsSuccess());
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
