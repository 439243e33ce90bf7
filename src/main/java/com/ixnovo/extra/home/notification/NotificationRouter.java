/*
 * Turns push-notification data into an app screen, and either posts a system notification for it
 * or shows it at once. mapNotification is the shared core: it reads navigation keys from a Bundle
 * and returns a fragment whose arguments carry the target, title, text, fragment tag and
 * notification id. routeNotification feeds it from a NotificationResponse and shows the result
 * directly. createPushNotification keeps the result in mPushFragment and posts a notification
 * whose tap reopens MainActivity. Every method reads the static mContext, so setContext must run
 * first, and replaceFragment also needs that context to be a MainActivity.
 */
package com.ixnovo.extra.home.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.widget.Toast;

import br.com.zenravio.models.providers.response.NotificationResponse;

import com.ixnovo.extra.MainActivity;
import com.ixnovo.extra.R;
import com.ixnovo.extra.departments.DepartmentsFragment;
import com.ixnovo.extra.home.HomeFragment;
import com.ixnovo.extra.myorders.MyOrderDetailsFragment;
import com.ixnovo.extra.productdetail.ProductDetailFragment;
import com.ixnovo.extra.search.SearchFragment;

public class NotificationRouter {

    /**
     * Stays null until setContext runs; replaceFragment casts it to MainActivity, and the other
     * methods use it for strings and system services.
     */
    static Context mContext;

    /**
     * Each target type has its own id, so a new push of one type replaces the earlier notification
     * of that type while other types stay in the tray; 1 is used when no navigation key is
     * present.
     */
    public static final int PEDIDO_NOTIFICATION_ID = 2;
    public static final int QUERY_NOTIFICATION_ID = 3;
    public static final int SKU_NOTIFICATION_ID = 4;
    public static final int COLECAO_NOTIFICATION_ID = 5;
    public static final int DEPARTAMENTO_NOTIFICATION_ID = 6;
    public static final int SIMPLE_NOTIFICATION_ID = 1;

    public static Fragment mPushFragment;

    public static void setContext(Context context){
        mContext = context;
    }

    public static Context getContext(){
        return mContext;
    }

    /**
     * Keys are checked in a fixed order (pedidoid, query, sku, colecaoid, departamentoid) and the
     * first non-null one wins. For example, a push with both query "tv" and sku "42" opens
     * SearchFragment with id 3, and the sku is ignored. With none of these keys, the result is a
     * HomeFragment with id 1 and an empty tag.
     */
    public static Fragment mapNotification(Bundle message){
        Fragment fragment = null;
        int notificationId = SIMPLE_NOTIFICATION_ID;
        Bundle bundle = new Bundle();
        String pedido = message.getString("pedidoid");
        String query = message.getString("query");
        String sku = message.getString("sku");
        String colecaoId = message.getString("colecaoid");
        String departamentoId = message.getString("departamentoid");
        String tag = "";

        if (pedido != null){
            notificationId = PEDIDO_NOTIFICATION_ID;
            tag = "MeusPedidosDetalhe";
            // Integer.parseInt throws NumberFormatException when pedidoid is not a decimal
            // integer, so such a push fails here instead of falling through to another target.
            bundle.putAll( MyOrderDetailsFragment.bundlePedido(Integer.parseInt(pedido), null));
            fragment = new MyOrderDetailsFragment();
        }else if (query != null){
            notificationId = QUERY_NOTIFICATION_ID;
            tag = "SearhFragment";
            bundle.putAll(SearchFragment.queryBundle(query));
            fragment = new SearchFragment();
        }else if (sku != null){
            notificationId = SKU_NOTIFICATION_ID;
            tag = "ProductDetailFragment";
            bundle.putAll(ProductDetailFragment.skuBundle(sku));
            fragment = new ProductDetailFragment();
        }else if (colecaoId != null){
            notificationId = COLECAO_NOTIFICATION_ID;
            tag = "SearhFragment";
            bundle.putAll(SearchFragment.colecaoBundle(colecaoId));
            fragment = new SearchFragment();
        }else if (departamentoId != null){
            notificationId = DEPARTAMENTO_NOTIFICATION_ID;
            // Unlike the other branches, this stores the id directly under its own key rather than
            // through a helper of the target fragment.
            bundle.putString("departamentoId",departamentoId);
            tag = "DepartmentsFragment";
            fragment = new DepartmentsFragment();
        }

        String title = message.getString("title");

        // A missing title falls back to the app name, which needs mContext; text has no fallback
        // and may stay null.
        if (title == null){
            title = mContext.getString(R.string.app_name);
        }
        String text = message.getString("text");
        bundle.putString("title",title);
        bundle.putString("text",text);
        // replaceFragment reads this back as the fragment's tag in the transaction.
        bundle.putString("tag",tag);
        bundle.putInt("notificationId",notificationId);
        bundle.putBoolean("fromPush",true);
        if (fragment == null){
            fragment = new HomeFragment();
        }
        fragment.setArguments(bundle);
        return fragment;
    }



    /**
     * Copies the notification's fields into the same keys a push Bundle uses, so mapNotification
     * can be reused, then shows the screen at once without posting anything.
     */
    public static void routeNotification(NotificationResponse.Notification notification){
        Bundle bundle = new Bundle();
        //Set notification message infos
        bundle.putString("title",notification.getTitle());
        bundle.putString("text",notification.getText());
        //Set notification nav infos
        bundle.putString("pedidoid", notification.getPedidoid() );
        bundle.putString("query",notification.getQuery());
        bundle.putString("sku",notification.getSku());
        bundle.putString("colecaoid",notification.getColecaoId());
        bundle.putString("departamentoid", notification.getDepartamentoId() );

        Fragment fragment = NotificationRouter.mapNotification(bundle);

        replaceFragment(fragment);

    }
    /**
     * Shows mPushFragment: the opened notification's screen, which MainActivity builds from its
     * push. If none was built, mPushFragment is null and only the drawers close.
     */
    public static void routePushNotification(){

        replaceFragment(mPushFragment);
    }

    /**
     * Both drawers close first, even when fragment is null. The fragment must carry arguments,
     * since its tag is read from them. The replace goes on the back stack so Back returns to the
     * previous screen, and any exception from the transaction is caught and reported with a toast.
     */
    public static void replaceFragment(Fragment fragment){
        MainActivity activity =  (MainActivity) mContext;
        activity.getCloseDrawerRight();
        activity.getCloseDrawerLeft();

        if (fragment != null) {

                try {
                    FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    transaction
                            .replace(R.id.content_container, fragment, fragment.getArguments().getString("tag")).addToBackStack(null)
                            .commit();
                } catch (Exception e) {
                    Toast.makeText(activity, R.string.my_notifications_error, Toast.LENGTH_LONG)
                            .show();
                    e.printStackTrace();
                }

        }
    }

    // notifications management

    public static void createPushNotification(Bundle bundle) {
        Intent notIntent = new Intent(mContext, MainActivity.class);
        notIntent.putExtra("fromPush", true);
        // The push itself goes with its notification, so tapping an older one opens its own screen.
        notIntent.putExtra("push", bundle);
        // A distinct action on each call keeps this intent from matching earlier ones, so
        // FLAG_UPDATE_CURRENT below cannot overwrite the extras of notifications already in the
        // tray.
        notIntent.setAction("actionstring" + System.currentTimeMillis());


        // Only the latest push is kept here; MainActivity builds it again from the opened
        // notification's own push.
        mPushFragment = NotificationRouter.mapNotification(bundle);

        String title = mPushFragment.getArguments().getString("title");
        String text = mPushFragment.getArguments().getString("text");

        final int notificationId = mPushFragment.getArguments().getInt("notificationId",0);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
        // Puts MainActivity's declared parent activities on the back stack ahead of the intent
        // itself.
        stackBuilder.addParentStack(com.ixnovo.extra.MainActivity.class);

        stackBuilder.addNextIntentWithParentStack(notIntent);

        PendingIntent pi = stackBuilder.getPendingIntent(0,
                PendingIntent.FLAG_UPDATE_CURRENT);

        sendNotification(notificationId, title, text, pi);
    }

    /**
     * Posts under notificationId, replacing any notification already shown with that id.
     * Auto-cancel removes it once tapped, and BigTextStyle lets long text expand past one line.
     */
    private static void sendNotification(int notificationId, String title, String text, PendingIntent contentIntent) {

        NotificationManager mNotificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentText(text);


        mBuilder.setContentIntent(contentIntent);

        mBuilder.setAutoCancel(true);
        mNotificationManager.notify(notificationId,
                mBuilder.build());

    }
}
