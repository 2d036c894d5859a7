/*
 * Turns JSON objects into MeetingBean instances and back, reading with a Jackson streaming parser
 * and writing with a Jackson generator. parse walks the object's fields one by one and hands each
 * value to parseField, which matches the exact, case-sensitive key and calls the matching setter.
 * serialize writes the bean's fields back under the same keys. The mapper holds no fields, so the
 * two directions share no state.
 */
package com.fentavo.zjsxwremotevideo.bean;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class MeetingBean$$JsonObjectMapper extends JsonMapper<MeetingBean> {
    @Override
    public MeetingBean parse(JsonParser jsonParser) throws IOException {
        MeetingBean instance = new MeetingBean();
        // A parser that has not started has no current token, so it is moved onto the first one. A
        // parser already positioned, as when this mapper reads a nested value, is left where it
        // is.
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        // Any value that is not an object, such as JSON null or an array, is skipped whole and
        // yields null rather than an empty bean.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        // Each pass starts on a field name, steps onto its value and hands it to parseField. The
        // loop stops on the object's closing brace, which leaves the parser at the end of this
        // object for a caller that reads on.
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();
            parseField(instance, fieldName, jsonParser);
            // If the value was an object or array that parseField did not consume, as for an
            // unknown key, this skips to its end so the next token is the next field name; for a
            // scalar value it does nothing.
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public void parseField(MeetingBean instance, String fieldName, JsonParser jsonParser) throws IOException {
        // Keys not matched here are ignored. String fields fall back to null for JSON null or a
        // nested object or array. Numbers convert where Jackson can, so "timelong": "30" gives 30
        // and "timelong": "abc" gives 0, the same value a missing key leaves.
        if ("JS".equals(fieldName)) {
            instance.setJS(jsonParser.getValueAsString(null));
        } else if ("ZF".equals(fieldName)) {
            instance.setZF(jsonParser.getValueAsString(null));
        } else if ("applytime".equals(fieldName)) {
            instance.setApplytime(jsonParser.getValueAsLong());
        } else if ("certno".equals(fieldName)) {
            instance.setCertno(jsonParser.getValueAsString(null));
        } else if ("code".equals(fieldName)) {
            instance.setCode(jsonParser.getValueAsString(null));
        } else if ("endTimelong".equals(fieldName)) {
            instance.setEndTimelong(jsonParser.getValueAsLong());
        } else if ("endtime".equals(fieldName)) {
            instance.setEndtime(jsonParser.getValueAsLong());
        } else if ("errorCode".equals(fieldName)) {
            instance.setErrorCode(jsonParser.getValueAsString(null));
        } else if ("faceGroupId".equals(fieldName)) {
            instance.setFaceGroupId(jsonParser.getValueAsString(null));
        } else if ("familyname".equals(fieldName)) {
            instance.setFamilyname(jsonParser.getValueAsString(null));
        } else if ("fromWhere".equals(fieldName)) {
            instance.setFromWhere(jsonParser.getValueAsString(null));
        } else if ("ip".equals(fieldName)) {
            instance.setIp(jsonParser.getValueAsString(null));
        } else if ("isSuccess".equals(fieldName)) {
            // Parsed through setIsSuccess; a value Jackson cannot read as a boolean becomes false.
            instance.setIsSuccess(jsonParser.getValueAsBoolean());
        } else if ("meetInfoId".equals(fieldName)) {
            instance.setMeetInfoId(jsonParser.getValueAsString(null));
        } else if ("meetno".equals(fieldName)) {
            instance.setMeetno(jsonParser.getValueAsString(null));
        } else if ("starttime".equals(fieldName)) {
            instance.setStarttime(jsonParser.getValueAsLong());
        } else if ("timelong".equals(fieldName)) {
            instance.setTimelong(jsonParser.getValueAsInt());
        } else if ("username".equals(fieldName)) {
            instance.setUsername(jsonParser.getValueAsString(null));
        } else if ("userno".equals(fieldName)) {
            instance.setUserno(jsonParser.getValueAsString(null));
        }
    }

    @Override
    public void serialize(MeetingBean object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        // With writeStartAndEnd false, the fields go into an object the caller has already opened
        // and will close itself.
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        // String fields are written only when non-null, so a null string drops its key, and
        // parsing that output gives null again.
        if (object.getJS() != null) {
            jsonGenerator.writeStringField("JS", object.getJS());
        }
        if (object.getZF() != null) {
            jsonGenerator.writeStringField("ZF", object.getZF());
        }
        // Primitive fields cannot be null, so they are always written, and an unset one appears as
        // 0 or false.
        jsonGenerator.writeNumberField("applytime", object.getApplytime());
        if (object.getCertno() != null) {
            jsonGenerator.writeStringField("certno", object.getCertno());
        }
        if (object.getCode() != null) {
            jsonGenerator.writeStringField("code", object.getCode());
        }
        jsonGenerator.writeNumberField("endTimelong", object.getEndTimelong());
        jsonGenerator.writeNumberField("endtime", object.getEndtime());
        if (object.getErrorCode() != null) {
            jsonGenerator.writeStringField("errorCode", object.getErrorCode());
        }
        if (object.getFaceGroupId() != null) {
            jsonGenerator.writeStringField("faceGroupId", object.getFaceGroupId());
        }
        if (object.getFamilyname() != null) {
            jsonGenerator.writeStringField("familyname", object.getFamilyname());
        }
        if (object.getFromWhere() != null) {
            jsonGenerator.writeStringField("fromWhere", object.getFromWhere());
        }
        if (object.getIp() != null) {
            jsonGenerator.writeStringField("ip", object.getIp());
        }
        // Reads through isSuccess(), the same field that parsing sets through setIsSuccess.
        jsonGenerator.writeBooleanField("isSuccess", object.isSuccess());
        if (object.getMeetInfoId() != null) {
            jsonGenerator.writeStringField("meetInfoId", object.getMeetInfoId());
        }
        if (object.getMeetno() != null) {
            jsonGenerator.writeStringField("meetno", object.getMeetno());
        }
        jsonGenerator.writeNumberField("starttime", object.getStarttime());
        jsonGenerator.writeNumberField("timelong", object.getTimelong());
        if (object.getUsername() != null) {
            jsonGenerator.writeStringField("username", object.getUsername());
        }
        if (object.getUserno() != null) {
            jsonGenerator.writeStringField("userno", object.getUserno());
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
