/*
 * Holds a notification list with two counts, total and unread. Each notification has title, text,
 * badge and date text, an admin flag, and references named pedidoid, sku, query, colecaoid and
 * departamentoid.
 */
package br.com.zenravio.models.providers.response;

import java.util.List;

public class NotificationResponse {

    //total
    private int total;
    /**
     * Kept apart from total. For example, 12 notifications with 3 unread give total 12 and
     * totalunread 3. Nothing here keeps totalunread at or below total.
     */
    private int totalunread;

    //notifications
    private List<Notification> notifications;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getTotalunread() {
        return totalunread;
    }

    public void setTotalunread(int totalunread) {
        this.totalunread = totalunread;
    }

    public List<Notification> getNotifications() {
        return notifications;
    }

    public void setNotifications(List<Notification> notifications) {
        this.notifications = notifications;
    }

    /**
     * Needed because Notification is a non-static inner class. The new instance is bound to this
     * response but not added to notifications, and all its fields start as null, 0 or false.
     */
    public Notification initNewNotification() {
        return new Notification();
    }

    public class Notification {

        private String title;
        private String text;
        private String badge;
        private String pedidoid;
        /**
         * Numeric, unlike the other identifiers here, which are text.
         */
        private int clienteid;
        private boolean createdbyadmin;
        private String datereceived;
        private String sku;
        private String query;
        private String colecaoid;
        private String departamentoid;

        public String getTitle() { return title; }
        public String getText() { return text; }
        public String getBadge() { return badge; }
        public String getPedidoid() { return pedidoid; }
        public int getClienteid() { return clienteid; }
        public boolean isCreatedbyadmin() { return createdbyadmin; }
        public String getDatereceived() { return datereceived; }
        public String getSku() { return sku; }
        public String getQuery() { return query; }
        public String getColecaoId() { return colecaoid; }
        public String getDepartamentoId() { return departamentoid; }

    }

}
