/*
 * Holds a paged list reply in three layers: an outer status and message, a DataBean with page
 * counters and sort settings, and a list of PdListBean entries, one per cart. Nothing is computed;
 * every value is whatever was set. Unset numbers stay 0, while unset strings and the list stay
 * null. Each entry also carries an isSelect flag that changes only through setSelect, so it can
 * mark a row as chosen without touching the received fields.
 */
package com.melmera.speed.management.model;

import java.util.List;

public class GetCarListResult {

    /**
     * Null until set, so check it before reading pages or entries.
     */
    private DataBean data;
    private String message;
    /**
     * An int with no range enforced here; 0 also means it was never set.
     */
    private int status;

    public DataBean getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Page state for one reply: currentPage and showCount give the position and page size, and
     * totalPage and totalResult give the overall counts. Nothing ties them together. For example,
     * totalResult 25 with showCount 10 is not turned into totalPage 3 here; the stored value is
     * the one that was set.
     */
    public static class DataBean {

        private int currentPage;
        private int showCount;
        private int totalPage;
        private int totalResult;
        private List<PdListBean> pdList;

        /**
         * Sort settings kept as plain strings, with no allowed values enforced.
         */
        private String ascending;
        private String orderby;

        public String getAscending() {
            return ascending;
        }

        public int getCurrentPage() {
            return currentPage;
        }

        public String getOrderby() {
            return orderby;
        }

        /**
         * Returns the stored list itself, so changes made through it show up in this bean.
         */
        public List<PdListBean> getPdList() {
            return pdList;
        }

        public int getShowCount() {
            return showCount;
        }

        public int getTotalPage() {
            return totalPage;
        }

        public int getTotalResult() {
            return totalResult;
        }

        public void setAscending(String ascending) {
            this.ascending = ascending;
        }

        public void setCurrentPage(int currentPage) {
            this.currentPage = currentPage;
        }

        public void setOrderby(String orderby) {
            this.orderby = orderby;
        }

        public void setPdList(List<PdListBean> pdList) {
            this.pdList = pdList;
        }

        public void setShowCount(int showCount) {
            this.showCount = showCount;
        }

        public void setTotalPage(int totalPage) {
            this.totalPage = totalPage;
        }

        public void setTotalResult(int totalResult) {
            this.totalResult = totalResult;
        }

        /**
         * One cart entry with ids, owner, contact, position and timestamps. The ids are ints
         * except cart_id_, which is a string.
         */
        public static class PdListBean {

            private String cart_id_;
            private String create_time_;
            private String email_;
            private int id_;
            private boolean isSelect;
            /**
             * Coordinates are doubles that default to 0.0, so an entry with no position reads as
             * 0.0, 0.0 rather than as missing.
             */
            private double latitude_;
            private double longitude_;
            private String mod_time_;
            private String name_;
            private String password_;
            private int status_;
            private int user_id_;

            public String getCart_id_() {
                return cart_id_;
            }

            public String getCreate_time_() {
                return create_time_;
            }

            public String getEmail_() {
                return email_;
            }

            public int getId_() {
                return id_;
            }

            public double getLatitude_() {
                return latitude_;
            }

            public double getLongitude_() {
                return longitude_;
            }

            public String getMod_time_() {
                return mod_time_;
            }

            public String getName_() {
                return name_;
            }

            public String getPassword_() {
                return password_;
            }

            public int getStatus_() {
                return status_;
            }

            public int getUser_id_() {
                return user_id_;
            }

            /**
             * The getter is named isSelect and the setter setSelect; both work on the isSelect
             * field.
             */
            public boolean isSelect() {
                return isSelect;
            }

            public void setCart_id_(String cart_id_) {
                this.cart_id_ = cart_id_;
            }

            public void setCreate_time_(String create_time_) {
                this.create_time_ = create_time_;
            }

            public void setEmail_(String email_) {
                this.email_ = email_;
            }

            public void setId_(int id_) {
                this.id_ = id_;
            }

            public void setLatitude_(double latitude_) {
                this.latitude_ = latitude_;
            }

            public void setLongitude_(double longitude_) {
                this.longitude_ = longitude_;
            }

            public void setMod_time_(String mod_time_) {
                this.mod_time_ = mod_time_;
            }

            public void setName_(String name_) {
                this.name_ = name_;
            }

            public void setPassword_(String password_) {
                this.password_ = password_;
            }

            public void setSelect(boolean select) {
                isSelect = select;
            }

            public void setStatus_(int status_) {
                this.status_ = status_;
            }

            public void setUser_id_(int user_id_) {
                this.user_id_ = user_id_;
            }
        }
    }
}
