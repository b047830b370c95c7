package com.meizu.flymelab.app.utils;

import com.android.volley.ParseError;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.TypeReference;
import com.meizu.flymelab.data.model.ResultModel;

public class JsonParser {
    /**
     * Returns null on any parse failure instead of throwing.
     */
    public static <T> T parseObject(String jsonString, TypeReference<T> clazz) {
        T result = null;
        try {
            result = JSON.parseObject(jsonString, clazz);
        } catch (JSONException jsonException) {
            if (JsonParser.JSONCONVERT_STRING_ERROR.equals(jsonException.getMessage())) {
                // The retry replaces escaped single quotes with plain ones. If it fails too, the
                // result stays null.
                try {
                    result = JSON.parseObject(jsonString.replace("\\'", "'"), clazz);
                } catch (Exception retryException) {
                }
            }
        } catch (Exception e) {

        }
        return result;
    }

    private static ResultModel<Object> parseResultModel(String jsonString) {
        TypeReference<ResultModel<Object>> clazz = new TypeReference<ResultModel<Object>>() {
        };

        ResultModel<Object> result = null;
        try {
            result = JSON.parseObject(jsonString, clazz);
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * On a JSONException, the text is reparsed as ResultModel<Object> to keep code, message and
     * redirect, with a null value. Only if that also fails is the original exception rethrown
     * wrapped in ParseError. Other exceptions propagate.
     */
    public static <T> ResultModel<T> parseResult(String jsonString, TypeReference<ResultModel<T>> clazz) throws ParseError {
        ResultModel<T> model;
        try {
            model = JSON.parseObject(jsonString, clazz);
        } catch (JSONException jsonException) {
            ResultModel<Object> templateModel = parseResultModel(jsonString);
            if (templateModel != null) {
                model = new ResultModel<T>();
                model.setCode(templateModel.getCode());
                model.setMessage(templateModel.getMessage());
                model.setRedirect(templateModel.getRedirect());
                model.setValue(null);
            } else {
                throw new ParseError(jsonException);
            }
        }
        return model;
    }

    private static final String JSONCONVERT_STRING_ERROR = "unclosed string : \'";
}
