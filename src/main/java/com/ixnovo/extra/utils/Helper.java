/*
 * Android view and formatting helpers used across screens. The two animation builders measure a
 * view once when created, then resize its layout params on every frame; the listener overloads
 * only attach a callback to those same animations. Money formatting reads a lazily created pt-BR
 * locale. The network helpers build a provider, send one request and route the asynchronous result
 * to a handler, which either logs in or reports the default address's CEP to a listener. A spinner
 * adapter factory hides the first entry from its drop-down list.
 */
package com.ixnovo.extra.utils;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;

import br.com.zenravio.models.providers.ClienteProvider;
import br.com.zenravio.models.providers.EnderecoProvider;
import br.com.zenravio.models.providers.request.EnderecoGETRequest;
import br.com.zenravio.models.providers.response.EnderecosGETResponse;
import br.com.zenravio.models.services.SecurityService;
import br.com.zenravio.models.utils.CommonJsonHttpResponseHandler;

import com.ixnovo.extra.R;
import com.ixnovo.extra.components.AppTextView;

import java.net.InetAddress;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class Helper {

	public Helper() {
	}

    public static Animation VerticalOpenAnimation (final View view,
                                                               final boolean shouldOpen) {
        // The target height is measured once, here, at the view's current width, so the view
        // should already be laid out; a view not yet laid out has width 0 and is measured at that
        // width.
        final int viewSuggestedHeight = calculateViewHeight(view);

        final Animation animation = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                super.applyTransformation(interpolatedTime, t);

                // The final frame writes the exact end size: the measured height when opening and
                // 0 when closing.
                if (interpolatedTime >= 1) {
                    view.getLayoutParams().height = shouldOpen ? viewSuggestedHeight : 0;
                    view.requestLayout();
                    return;
                }

                // Fraction of the full height to show: opening grows from 0 to 1 and closing
                // shrinks from 1 to 0. With a measured height of 200 at interpolatedTime 0.25,
                // opening sets 50 px and closing sets 150 px.
                float availableHeight = shouldOpen ? interpolatedTime : (1 - interpolatedTime);

                float newHeight = (viewSuggestedHeight * availableHeight);
                view.getLayoutParams().height = (int) newHeight;
                view.requestLayout();
            }

            // Returning true tells the framework that this animation resizes the view instead of
            // only transforming how it is drawn.
            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        animation.setDuration(300);

        return animation;
    }

    public static Animation HorizontalOpenAnimation (final View view,
                                                               final boolean shouldOpen) {
        final int viewSuggestedWidth = calculateViewWidht(view);

        final Animation animation = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                super.applyTransformation(interpolatedTime, t);

                if (interpolatedTime >= 1) {
                    return;
                }

                // Same scaling as the vertical case, applied to width: a natural width of 120 at
                // interpolatedTime 0.5 gives 60 px whether opening or closing.
                float availableWidth = shouldOpen ? interpolatedTime : (1 - interpolatedTime);

                float newWidth = (viewSuggestedWidth * availableWidth);
                view.getLayoutParams().width = (int) newWidth;
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        animation.setDuration(300);

        return animation;
    }

    public static Animation VerticalOpenAnimation (final View view,
                                                               final boolean shouldOpen,
                                                               Animation.AnimationListener l) {
        Animation animation = VerticalOpenAnimation(view, shouldOpen);
        animation.setAnimationListener(l);

        return animation;
    }

    public static Animation HorizontalOpenAnimation (final View view,
                                                               final boolean shouldOpen,
                                                               Animation.AnimationListener l) {
        Animation animation = HorizontalOpenAnimation(view, shouldOpen);
        animation.setAnimationListener(l);

        return animation;
    }

    /**
     * Created on first call and kept in the static field; formatReais reads the locale through
     * this method.
     */
    public static Locale getAppLocale() {
        if (mLocale == null) {
            mLocale = new Locale("pt", "BR");
        }

        return mLocale;
    }

    private static Locale mLocale;

    /**
     * Formats with exactly two decimals using pt-BR grouping, then inserts the digits into the
     * reais_format string resource; for example, 1234.5 becomes 1.234,50 before the resource wraps
     * it.
     */
    public static String formatReais (Resources res, double valor) {
        NumberFormat formatter = NumberFormat.getNumberInstance(getAppLocale());

        formatter.setMaximumFractionDigits(2);
        formatter.setMinimumFractionDigits(2);

        String doubleStr = formatter.format(valor);

        String formatted = res.getString(R.string.reais_format, doubleStr);

        return formatted;
    }

    /**
     * Logs in when no session exists, otherwise requests the logged user's data. On a successful
     * login, the response's string form is handed to SecurityService. The refreshed user data and
     * every failure callback are discarded.
     */
    public static void toggleLogin(Context context) {
        SecurityService ss = SecurityService.getInstance();
        final ClienteProvider provider = new ClienteProvider(context);

        CommonJsonHttpResponseHandler.ResourceParserHandler loginResponse =
                new CommonJsonHttpResponseHandler.ResourceParserHandler() {
                    @Override
                    public void onSuccess(Object resource) {
                        SecurityService.getInstance().loginWithUserData(resource.toString());
                    }

                    @Override
                    public void onFailure(String error) {

                    }

                };

        CommonJsonHttpResponseHandler.ResourceParserHandler ignoreUserData =
                new CommonJsonHttpResponseHandler.ResourceParserHandler() {
                    @Override
                    public void onSuccess(Object resource) {

                    }

                    @Override
                    public void onFailure(String error) {

                    }

                };

        if (ss.isLogged()) {
            ss.getLoggedUserData(ignoreUserData, context);
        }
        else {
            String email = "tester@mail.example";
            String pass = "PASSWORD_PLACEHOLDER";
            provider.login(email, pass, loginResponse);
        }
    }

    /**
     * The width is left unspecified, so the view reports its natural width even when it is
     * currently collapsed. The height is left unbounded.
     */
    public static int calculateViewWidht(View view) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);

        int heightSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE,
                View.MeasureSpec.AT_MOST);

        view.measure(widthSpec, heightSpec);

        return view.getMeasuredWidth();
    }

    /**
     * Fixes the width exactly at the view's current laid-out width and lets the height grow to any
     * size, so wrapped content reports the height it needs at that width.
     */
    public static int calculateViewHeight(View view) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(view.getWidth(),
                View.MeasureSpec.EXACTLY);

        int heightSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE,
                View.MeasureSpec.AT_MOST);

        view.measure(widthSpec, heightSpec);

        return view.getMeasuredHeight();
    }

    public static interface UserCepListener {
        public void onUserCepFetched(String cep);
        public void onUserCepFailed(String error);
    }

    /**
     * Fetches the user's address list and reports the CEP of the first address whose isPadrao is
     * true. Nothing is requested when listener is null. If the list is empty or no address is
     * flagged, neither listener method is called. Request failures are forwarded to
     * onUserCepFailed.
     */
    public static void getUserCep(final Context ctx, final UserCepListener listener) {
        if (listener != null) {
            final EnderecoProvider provider = new EnderecoProvider(ctx);
            EnderecoGETRequest request = new EnderecoGETRequest();
            CommonJsonHttpResponseHandler.ResourceParserHandler handler = new CommonJsonHttpResponseHandler.ResourceParserHandler() {
                    @Override
                    public void onFailure(String error) {
                        listener.onUserCepFailed(error);
                    }

                    @Override
                    public void onSuccess(Object resource) {
                        // The resource is parsed by the same provider that made the request, which
                        // is why provider is captured as final.
                        EnderecosGETResponse response = provider.parseListaEnderecos(resource);
                        ArrayList<EnderecosGETResponse.Enderecos> mEnderecosList = (ArrayList<EnderecosGETResponse.Enderecos>) response.getEnderecos();
                        if (mEnderecosList.size() > 0) {
                            for (EnderecosGETResponse.Enderecos end : mEnderecosList) {
                                if (end.isPadrao()) {
                                    listener.onUserCepFetched(end.getCep());
                                    break;
                                }
                            }
                        }
                    }
                };

            provider.getListaEnderecos(request, handler);
        }
    }

    /**
     * Builds a spinner adapter whose closed spinner can still show entries[0] while the drop-down
     * list hides it.
     */
    public static SpinnerAdapter createAdapterWithEntries(Context ctx, String[] entries) {
        int res = android.R.layout.simple_spinner_item;
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(ctx, res, entries) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = null;
                // Row 0 gets a fresh, zero-height, GONE view so it takes no space in the list.
                if (position == 0) {
                    AppTextView tv = new AppTextView(getContext());
                    tv.setHeight(0);
                    tv.setVisibility(View.GONE);
                    v = tv;
                } else {
                    // convertView is passed as null, so a recycled view, possibly the hidden row-0
                    // view, is never reused for a visible row.
                    v = super.getDropDownView(position, null, parent);
                }
                // Hides scrollbar on the spinner
                parent.setVerticalScrollBarEnabled(false);
                return v;
            }
        };

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return dataAdapter;
    }

    /**
     * Treats the network as available when a DNS lookup of a fixed host name succeeds. The lookup
     * blocks, so it belongs off the main thread; any exception, including Android's main-thread
     * network exception, yields false.
     */
    public static boolean isInternetAvailable() {
        boolean result = false;
        try {
            InetAddress ipAddr = InetAddress.getByName("google.com");
            result = !ipAddr.equals("");
        } catch (Exception e) {
            result = false;
        }
        return result;
    }
}
