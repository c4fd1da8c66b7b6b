/*
 * A page of shipments in resultList, plus summary figures in totalMoney, totalCount, incomeMoney,
 * outMoney and profit. The summary figures are strings, shown as received and parsed before any
 * arithmetic. MyOrderItem is Serializable so that one order can be passed in an Intent.
 */
package com.zenvenor.imperius.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class MyOrderBean {
    private ArrayList<MyOrderItem> resultList;
    private String totalMoney;
    private String totalCount;
    private String incomeMoney;
    private String outMoney;
    private String profit;

    public ArrayList<MyOrderItem> getResultList() {
        return resultList;
    }

    public String getTotalMoney() {
        return totalMoney;
    }

    public String getTotalCount() {
        return totalCount;
    }

    public String getIncomeMoney() {
        return incomeMoney;
    }

    public String getOutMoney() {
        return outMoney;
    }

    public String getProfit() {
        return profit;
    }

    /**
     * A shipment; userId is the sender. With several parcels expressNo, ecode and ename hold
     * ';'-separated lists of the same length.
     */
    public static class MyOrderItem implements Serializable {
        private int id;
        private String orderNo;
        /**
         * After splitting on ';', index i of expressNo, ecode and ename describes parcel i. For
         * example, expressNo "111;222" with ename "X;Y" gives parcel 0 as number 111 with company
         * X, and parcel 1 as 222 with Y.
         */
        private String expressNo;
        private String ecode;
        private String ename;
        /**
         * status and type are int codes, while money and count below are strings.
         */
        private int status;
        private int type;
        private String money;
        private String count;
        private String receiveName;
        private String address;
        /**
         * A long count held as is; nothing in this class converts it.
         */
        private long createTime;
        private int userId;

        public int getId() {
            return id;
        }

        public String getOrderNo() {
            return orderNo;
        }

        public String getExpressNo() {
            return expressNo;
        }

        public String getEcode() {
            return ecode;
        }

        public String getEname() {
            return ename;
        }

        public int getStatus() {
            return status;
        }

        public int getType() {
            return type;
        }

        public String getMoney() {
            return money;
        }

        public String getCount() {
            return count;
        }

        public String getReceiveName() {
            return receiveName;
        }

        public String getAddress() {
            return address;
        }

        public long getCreateTime() {
            return createTime;
        }

        public int getUserId() {
            return userId;
        }
    }
}
