/*
 * Wraps one complaint record under the single key ComplaintList, in the shape the sample comment
 * shows, with the complaint's replies as a nested list. All complaint and reply values are text.
 * Each reply also has a local isMainReplay flag that is not among the reply keys and starts false.
 */
package com.elnevan.android.taxi.passenger.entity.api;

import java.util.List;

/**
 * 投诉记录 查看投诉记录
 *
 */

public class ComplaintList {

    /**
     * ComplaintList : {"ComplaintID":"1111","ComplaintContent":"4","HandlingState":"未处理","ComplaintTime":"ddddd","MainComplaint":"2","ReplyList":[{"ReplyContent":"","ReplyFrom":"","ReplyTime":""}]}
     */

    private ComplaintListEntity ComplaintList;

    /**
     * Keeps the given entity reference. getComplaintList returns null until this is called.
     */
    public void setComplaintList(ComplaintListEntity ComplaintList) {
        this.ComplaintList = ComplaintList;
    }

    public ComplaintListEntity getComplaintList() {
        return ComplaintList;
    }

    /**
     * Field names copy the reply keys, capitals included. HandlingState and MainComplaint stay raw
     * text, and this class defines no allowed values for them.
     */
    public static class ComplaintListEntity {
        /**
         * ComplaintID : 1111
         * ComplaintContent : 4
         * HandlingState : 未处理
         * ComplaintTime : ddddd
         * MainComplaint : 2
         * ReplyList : [{"ReplyContent":"","ReplyFrom":"","ReplyTime":""}]
         */

        private String ComplaintID;
        private String ComplaintContent;
        private String HandlingState;
        private String ComplaintTime;
        private String MainComplaint;
        /**
         * Null until setReplyList runs. The list is kept by reference, so the caller's later
         * changes show through getReplyList.
         */
        private List<ReplyListEntity> ReplyList;

        public void setComplaintID(String ComplaintID) {
            this.ComplaintID = ComplaintID;
        }

        public void setComplaintContent(String ComplaintContent) {
            this.ComplaintContent = ComplaintContent;
        }

        public void setHandlingState(String HandlingState) {
            this.HandlingState = HandlingState;
        }

        public void setComplaintTime(String ComplaintTime) {
            this.ComplaintTime = ComplaintTime;
        }

        public void setMainComplaint(String MainComplaint) {
            this.MainComplaint = MainComplaint;
        }

        public void setReplyList(List<ReplyListEntity> ReplyList) {
            this.ReplyList = ReplyList;
        }

        public String getComplaintID() {
            return ComplaintID;
        }

        public String getComplaintContent() {
            return ComplaintContent;
        }

        public String getHandlingState() {
            return HandlingState;
        }

        public String getComplaintTime() {
            return ComplaintTime;
        }

        public String getMainComplaint() {
            return MainComplaint;
        }

        public List<ReplyListEntity> getReplyList() {
            return ReplyList;
        }


        /**
         * 回复列表
         */
        public static  class ReplyListEntity {
            /**
             * ReplyContent :
             * ReplyFrom :
             * ReplyTime :
             */

            private String ReplyContent;
            private String ReplyFrom;
            private String ReplyTime;
            /**
             * Not among the reply keys in the sample, so it stays false until setMainReplay is
             * called.
             */
            private boolean isMainReplay = false;
            public void setReplyContent(String ReplyContent) {
                this.ReplyContent = ReplyContent;
            }

            public void setReplyFrom(String ReplyFrom) {
                this.ReplyFrom = ReplyFrom;
            }

            public void setReplyTime(String ReplyTime) {
                this.ReplyTime = ReplyTime;
            }

            public String getReplyContent() {
                return ReplyContent;
            }

            public String getReplyFrom() {
                return ReplyFrom;
            }

            public String getReplyTime() {
                return ReplyTime;
            }

            /**
             * The getter keeps the field's own name, isMainReplay, while the setter drops the is
             * prefix. Under JavaBeans naming, both therefore describe a boolean property named
             * mainReplay.
             */
            public boolean isMainReplay() {
                return isMainReplay;
            }

            public void setMainReplay(boolean mainReplay) {
                isMainReplay = mainReplay;
            }
        }
    }
}
