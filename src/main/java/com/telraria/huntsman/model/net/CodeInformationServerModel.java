package com.telraria.huntsman.model.net;

import com.google.gson.annotations.Expose;

/**
 * Answer to a code request: it tells how long the code sent by SMS is, not the code itself.
 */
public class CodeInformationServerModel {

    @Expose
    private Code code;

    public Code getCode() {
        return code;
    }

    public static class Code {

        @Expose
        private int length;

        public int getLength() {
            return length;
        }
    }
}
