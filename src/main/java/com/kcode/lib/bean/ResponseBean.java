/*
 * Gson target for a web API reply: a code object and untyped data.
 */
package com.kcode.lib.bean;

/**
 * A reply of the web API: {"code":{"error":"00000","msg":""},"data":...}; "00000" is success.
 */
public class ResponseBean {
    private Code code;
    private Object data;

    public Code getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    /**
     * Only "error" is mapped; Gson skips the JSON's "msg" field because no field matches it.
     */
    public static class Code {
        private String error;

        public String getError() {
            return error;
        }
    }
}
