/*
 * Groups two serializable response holders for a cellular traffic and plan query.
 * DatausageInfoResponse wraps a UnifiedTrafficResponse and exposes its fields through flat
 * getters. FlowSerach wraps a Result that carries a code, a message and GiftLeftCount. Both nested
 * payloads are inner, non-static classes, so each instance is tied to an enclosing wrapper
 * instance.
 */
package com.yf.qinkeshi.domain;

import java.io.Serializable;

/**
 *  移远查询套餐的实体类以及蜂窝数据流量等
 */
public class Quectel {
    public static class DatausageInfoResponse implements Serializable{
        /**
         * The field shares its spelling with its nested type; in expressions such as
         * UnifiedTrafficResponse.resultCode the name resolves to the field.
         */
        private UnifiedTrafficResponse UnifiedTrafficResponse;

        public DatausageInfoResponse.UnifiedTrafficResponse getUnifiedTrafficResponse() {
            return UnifiedTrafficResponse;
        }

        public void setUnifiedTrafficResponse(DatausageInfoResponse.UnifiedTrafficResponse unifiedTrafficResponse) {
            UnifiedTrafficResponse = unifiedTrafficResponse;
        }

        /**
         * Each flat getter reads through the nested object, so setUnifiedTrafficResponse must have
         * been called first; with a null nested object the call throws NullPointerException.
         */
        public int getResultCode(){
            return UnifiedTrafficResponse.resultCode;
        }

        public String getErrorMessage(){
            return UnifiedTrafficResponse.errorMessage;
        }

        public String getMsisdn(){
            return UnifiedTrafficResponse.msisdn;
        }

        public int getResourcesCount(){
            return UnifiedTrafficResponse.resourcesCount;
        }

        public int getUsedresCount(){
            return UnifiedTrafficResponse.usedresCount;
        }

        public int getExceedusedCount(){
            return UnifiedTrafficResponse.exceedusedCount;
        }

        public int getIeavingsCount(){
            return UnifiedTrafficResponse.ieavingsCount;
        }

        @Override
        public String toString() {
            return "UnifiedTrafficResponse{" +
                    "UnifiedTrafficResponse=" + UnifiedTrafficResponse +
                    '}';
        }

        /**
         * As a non-static inner class it can only be created with an enclosing
         * DatausageInfoResponse, and serializing it also writes that enclosing instance.
         */
        public class UnifiedTrafficResponse implements Serializable{
            /**
             * Starts at -1, so an instance whose code was never filled in reads -1 rather than 0.
             */
            int resultCode = -1;
            String errorMessage;
            String msisdn;
            int resourcesCount;
            int usedresCount;
            int exceedusedCount;
            int ieavingsCount;

            @Override
            public String toString() {
                return "UnifiedTrafficResponse{" +
                        "resultCode=" + resultCode +
                        ", errorMessage='" + errorMessage + '\'' +
                        ", msisdn='" + msisdn + '\'' +
                        ", resourcesCount=" + resourcesCount +
                        ", usedresCount=" + usedresCount +
                        ", exceedusedCount=" + exceedusedCount +
                        ", ieavingsCount=" + ieavingsCount +
                        '}';
            }
        }
    }

    public static class FlowSerach implements Serializable{
        /**
         * The wrapped Result is stored in a field named FlowSerach but exposed as getResult and
         * setResult, and toString labels it result.
         */
        private Result FlowSerach;

        public FlowSerach(){};

        public FlowSerach(Result result){
            this.FlowSerach = result;
        }
        public Result getResult() {
            return FlowSerach;
        }

        public void setResult(Result result) {
            this.FlowSerach = result;
        }

        @Override
        public String toString() {
            return "FlowSerach{" +
                    "result=" + FlowSerach +
                    '}';
        }

        /**
         * Package-private and non-static, so only code in this package can name the Result type,
         * and each instance needs an enclosing FlowSerach.
         */
        class Result implements Serializable{
            int resultCode;
            String errorMessage;
            int GiftLeftCount;

            public Result() {
            }

            public int getResultCode() {
                return resultCode;
            }

            public void setResultCode(int resultCode) {
                this.resultCode = resultCode;
            }

            public String getErrorMessage() {
                return errorMessage;
            }

            public void setErrorMessage(String errorMessage) {
                this.errorMessage = errorMessage;
            }

            public int getGiftLeftCount() {
                return GiftLeftCount;
            }

            public void setGiftLeftCount(int giftLeftCount) {
                GiftLeftCount = giftLeftCount;
            }

            @Override
            public String toString() {
                return "Result{" +
                        "resultCode=" + resultCode +
                        ", errorMessage='" + errorMessage + '\'' +
                        ", GiftLeftCount=" + GiftLeftCount +
                        '}';
            }
        }
    }
}
