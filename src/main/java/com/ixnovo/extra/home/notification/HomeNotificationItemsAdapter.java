/*
 * Merges two sources into one list for the notification fragment: inbox messages from the push SDK
 * come first, then notifications from the server response. A position below the inbox count picks
 * an inbox message; any later position is shifted down by that count into the server list. For
 * example, with 3 inbox messages and 5 server notifications getCount is 8, position 2 is inbox
 * message 2, and position 5 is server notification 2. Every row uses the same cell layout, filled
 * differently for each source.
 */
package com.ixnovo.extra.home.notification;

import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.zenravio.models.providers.response.NotificationResponse;

import com.ixnovo.extra.R;
import com.ixnovo.extra.components.AmazingAdapter;

import java.util.ArrayList;
import java.util.List;

import nornedex.android.sdk.push.TQInbox;
import nornedex.android.sdk.push.TQInboxMessage;

class HomeNotificationItemsAdapter extends AmazingAdapter {
    public static final String LOG_TAG = "HomeList";
    private HomeNotificationFragment mFragment;
    private NotificationResponse notificationResponse;
    private ArrayList<TQInboxMessage> shingleArray;
    TQInbox tqInbox;

    public HomeNotificationItemsAdapter(HomeNotificationFragment fragment) {
        mFragment = fragment;
        tqInbox = new TQInbox(mFragment.getActivity().getApplicationContext());
    }

    public void resetData() {
        // Only the server notifications are cleared; the inbox list stays until the next update
        // replaces it.
        notificationResponse = null;
        notifyDataSetChanged();
    }

    public void updateNotificationResponse(NotificationResponse notificationResponse, ArrayList<TQInboxMessage> shingleNotifications) {
        // The first response is stored; once one is stored, new notifications are appended to it,
        // which is why the fragment resets before each update.
        if (this.notificationResponse == null) {
            this.notificationResponse = notificationResponse;
        } else {
            List<NotificationResponse.Notification> value = this.notificationResponse.getNotifications();
            value.addAll(notificationResponse.getNotifications());
            this.notificationResponse.setNotifications(value);
        }
        // The inbox list is replaced, never appended, and may be null, which counts as empty.
        shingleArray=shingleNotifications;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;
        count += shingleArray == null ? 0 : shingleArray.size(); // all notifications from shingle + notification database
        count += notificationResponse == null ? 0 : notificationResponse.getNotifications().size();
        return count;
    }

    public int getShingleSize(){
        int sizeofShingleArray = 0;
        // A null inbox list counts as zero.
        sizeofShingleArray += shingleArray == null ? 0 : shingleArray.size();
        return  sizeofShingleArray;
    }



    @Override
    public Object getItem(int position) {
        //if it's less than the array size, it's from Nornedex shingle notifications...or else its normal notifications
        return position < getShingleSize() ?
                shingleArray.get(position) :
                notificationResponse.getNotifications().get(position - getShingleSize());


    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getAmazingView(final int position, View convertView,
                               final ViewGroup parent) {
        View mView;
        // A null view is returned only when neither source has been set.
        if ((notificationResponse == null)&&(shingleArray==null) ){
            mView=null;
        }
        else {
            NotificationResponse.Notification notif=null;
            TQInboxMessage shingleNotif= null;

            // The source is chosen by position, so only the matching one of notif and shingleNotif
            // is non-null when listCell runs.
            if(position < getShingleSize()){
                shingleNotif=(TQInboxMessage) getItem(position);
            }
            else {
                notif = (NotificationResponse.Notification) getItem(position);
            }

            mView = listCell(notif, shingleNotif, convertView, parent, position);
        }
        return mView;
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
    }

    @Override
    public int getPositionForSection(int section) {
        // Each section spans two positions: section 3 starts at position 6, and positions 6 and 7
        // both map back to section 3.
        return section * 2;
    }

    @Override
    public int getSectionForPosition(int position) {
        return position/2;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    protected void onNextPageRequested(int page) {
    }

    @Override
    protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
    }

    private View listCell(NotificationResponse.Notification notification, TQInboxMessage shingleNotification, View convertView, ViewGroup parent, int position) {
        if (convertView == null) {
            // Recycled rows are reused; both branches below set title, message and icon again, so
            // an inbox row can safely become a server row and back.
            convertView = mFragment.getActivity().getLayoutInflater().inflate(R.layout.home_notification_cell, parent, false);
        }

        if (position < getShingleSize()) { // it's from Nornedex
            //using shingle notifications for this
            TextView notificationTitle = (TextView) convertView.findViewById(R.id.notification_title);
            // The timestamp is turned into a long and formatted as epoch milliseconds, on a 24-hour
            // clock.
            String timeStamp = DateFormat.format("dd/MM/yyyy HH:mm", Long.valueOf(shingleNotification.getTimestamp()).longValue()).toString();
            // Inbox rows use the formatted time as title and the alert as message, and always get
            // the red bag icon.
            notificationTitle.setText(timeStamp);
            TextView notificationText = (TextView) convertView.findViewById(R.id.notification_message);
            notificationText.setText(shingleNotification.getAlert());
            ImageView notificationImage = (ImageView) convertView.findViewById(R.id.notification_image);
            notificationImage.setImageResource(R.drawable.ic_notification_red_bag);
        }
        else {
            //use normal notifications from the notification database
            if (notification!=null){
                    TextView notificationTitle = (TextView) convertView.findViewById(R.id.notification_title);
                    notificationTitle.setText(notification.getTitle());

                    TextView notificationText = (TextView) convertView.findViewById(R.id.notification_message);
                    notificationText.setText(notification.getText());

                    ImageView notificationImage = (ImageView) convertView.findViewById(R.id.notification_image);
                    // Rows whose notification index is below the unread total get red icons; the rest
                    // get gray.
                    if (position - getShingleSize() < notificationResponse.getTotalunread()) {
                        // For example, with 2 inbox messages and 3 unread, rows at positions 2, 3
                        // and 4 are red and later rows gray. In both colours a non-empty order id
                        // picks the bag icon, and a null or empty one picks the star.
                        if (notification.getPedidoid() != null && !notification.getPedidoid().isEmpty()) {
                            notificationImage.setImageResource(R.drawable.ic_notification_red_bag);
                        } else {
                            notificationImage.setImageResource(R.drawable.ic_notification_red_star);
                        }
                    } else {
                        if (notification.getPedidoid() != null && !notification.getPedidoid().isEmpty()) {
                            notificationImage.setImageResource(R.drawable.ic_notification_gray_bag);
                        } else {
                            notificationImage.setImageResource(R.drawable.ic_notification_gray_star);
                        }
                    }
                }

            }

        return convertView;
    }
}
