/*
 * Groups background tasks for the school store backend: reading categories, products, cart
 * contents, kit products, orders and delivery challans, posting cart changes and checkout, and
 * reading payment configuration. Each task gets a Context, a listener and ids in its constructor
 * and is then run through AsyncTask. doInBackground builds a URL from those fields, sends a GET or
 * POST through NetworkUtils with forUserId, and turns the HTTP status into a response body, an
 * ErrorMessages or null. onPostExecute runs on the main thread and turns that result into a
 * listener callback. The tasks share no state; each reads only its own constructor values.
 */
package com.rennonor.SchoolDiary.async;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.network.NetworkUtils;
import com.rennonor.SchoolDiary.pojo.CartAdd;
import com.rennonor.SchoolDiary.pojo.CartCheckOut;
import com.rennonor.SchoolDiary.pojo.FeesConfigData;
import com.rennonor.SchoolDiary.pojo.ResponseData;
import com.rennonor.SchoolDiary.util.ErrorMessages;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONObject;

/**
 * Holds no state of its own; every task is a static nested class, so it can be created without a
 * StoreTask instance.
 */
public class StoreTask {

    /**
     * Fetches the store's category list. Fields are set once in the constructor, then read by
     * doInBackground on a worker thread and by onPostExecute on the main thread.
     */
    public static class GetAllCategoryTask extends AsyncTask<Void, Void, Object> {
        /**
         * Used on the worker thread only to load the localized error text for a 401 or 500 reply.
         */
        private Context context;
        private CustomListener.StringListener stringListener;
        /**
         * Sent with the request through NetworkUtils and passed back to the listener in onSuccess
         * along with the response text.
         */
        private long forUserId;


        public GetAllCategoryTask(Context context, CustomListener.StringListener stringListener, long forUserId) {
            this.context = context;
            this.stringListener = stringListener;
            this.forUserId = forUserId;
        }

        /**
         * Does nothing beyond the superclass, so no UI state is set up before the request starts.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... params) {
            // Stays null unless a recognised status code assigns it; onPostExecute reports null as
            // onError(null).
            Object object = null;
            try {
                // The category list has a fixed URL with no query parameters; only forUserId
                // differs between requests.
                String uri = "https://www.shop-backend.example/school/api/store/categories/";
                ResponseData rd = NetworkUtils.sendHttpGet(uri, forUserId);
                // Status mapping: 200, 201 and 204 pass the raw body on; 401 and 500 become
                // ErrorMessages holding a localized string; any other code, such as 404, falls to
                // default and yields null.
                switch (rd.getResponseCode()) {
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:
                    case HttpURLConnection.HTTP_NO_CONTENT:
                        object = rd.getResponse();
                        break;
                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                        object = new ErrorMessages(context.getResources().getString(R.string.unauthorized_access));
                        break;
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        object = new ErrorMessages(context.getResources().getString(R.string.error_occured_At_server_please_try_again));
                        break;
                    default:
                        object = null;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                object = null;
            } catch (Exception e) {
                e.printStackTrace();
                object = null;
            }
            return object;
        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);
            try {
                // ErrorMessages is checked first so its text reaches onError; null covers unknown
                // statuses and exceptions; anything else is treated as the response body.
                if (object instanceof ErrorMessages) {
                    stringListener.onError(((ErrorMessages) object).getMessage());
                } else if (object == null) {
                    stringListener.onError(null);
                } else {
                    // toString() is applied to the stored body, and forUserId is passed back
                    // unchanged from the constructor.
                    stringListener.onSuccess(object.toString(), forUserId);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the products of one category, filtered by child and vendor, with the same status
     * mapping and callback flow as the category task.
     */
    public static class GetAllProductsTask extends AsyncTask<Void, Void, Object> {
        private Context context;
        private CustomListener.StringListener stringListener;
        private long forUserId, childId, categoryId, vendorId;


        /**
         * Parameter order is childId, categoryId, forUserId, vendorId, which differs from the
         * field declaration order, so callers must pass the ids positionally in this order.
         */
        public GetAllProductsTask(Context context, CustomListener.StringListener stringListener, long childId, long categoryId, long forUserId, long vendorId) {
            this.context = context;
            this.stringListener = stringListener;
            this.childId = childId;
            this.categoryId = categoryId;
            this.forUserId = forUserId;
            this.vendorId = vendorId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... params) {
            Object object = null;
            try {
                // The ids are appended as decimal longs: categoryId 5, childId 12 and vendorId 3
                // give .../categories/5/products?childId=12&vendorId=3; a long's text holds only
                // digits and an optional minus sign.
                String uri = "https://www.shop-backend.example/school/api/store/categories/" + categoryId + "/products?childId=" + childId + "&vendorId=" + vendorId;
                ResponseData rd = NetworkUtils.sendHttpGet(uri, forUserId);
                // A 204 still takes the body branch; if ResponseData yields null for an empty
                // reply, onPostExecute reports onError(null) instead of success.
                switch (rd.getResponseCode()) {
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:
                    case HttpURLConnection.HTTP_NO_CONTENT:
                        object = rd.getResponse();
                        break;
                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                        object = new ErrorMessages(context.getResources().getString(R.string.unauthorized_access));
                        break;
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        object = new ErrorMessages(context.getResources().getString(R.string.error_occured_At_server_please_try_again));
                        break;
                    default:
                        object = null;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                object = null;
            } catch (Exception e) {
                e.printStackTrace();
                object = null;
            }
            return object;
        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);
            try {
                if (object instanceof ErrorMessages) {
                    stringListener.onError(((ErrorMessages) object).getMessage());
                } else if (object == null) {
                    stringListener.onError(null);
                } else {
                    stringListener.onSuccess(object.toString(), forUserId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Posts a list of cart changes for one vendor; the server's reply body goes to the listener as
     * text, unparsed.
     */
    public static class AddProductToCartTask extends AsyncTask<Void, Void, Object> {
        private Context context;
        private CustomListener.StringListener stringListener;
        private long forUserId, vendorId;
        /**
         * Held by reference and serialized only when doInBackground runs, so edits made to the
         * list after construction but before that point are what gets sent.
         */
        private List<CartAdd> cartAddList;


        public AddProductToCartTask(Context context, CustomListener.StringListener stringListener, List<CartAdd> cartAddList, long forUserId, long vendorId) {
            this.context = context;
            this.stringListener = stringListener;
            this.cartAddList = cartAddList;
            this.forUserId = forUserId;
            this.vendorId = vendorId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... params) {
            Object object = null;
            try {
                // vendorId travels in the query string while the cart lines go in the body;
                // vendorId 3 gives cart/modify?vendorId=3.
                String uri = "https://www.shop-backend.example/school/api/store/cart/modify?vendorId=" + vendorId;
                // A new Gson instance per call turns cartAddList into a JSON array that becomes
                // the POST body.
                String requestBody = new Gson().toJson(cartAddList);
                // A POST instead of a GET, but with the same forUserId argument as the read tasks.
                ResponseData rd = NetworkUtils.sendHttpPost(uri, requestBody, forUserId);
                switch (rd.getResponseCode()) {
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:
                    case HttpURLConnection.HTTP_NO_CONTENT:
                        object = rd.getResponse();
                        break;
                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                        object = new ErrorMessages(context.getResources().getString(R.string.unauthorized_access));
                        break;
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        object = new ErrorMessages(context.getResources().getString(R.string.error_occured_At_server_please_try_again));
                        break;
                    default:
                        object = null;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                object = null;
            } catch (Exception e) {
                e.printStackTrace();
                object = null;
            }
            return object;
        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);
            try {
                if (object instanceof ErrorMessages) {
                    stringListener.onError(((ErrorMessages) object).getMessage());
                } else if (object == null) {
                    stringListener.onError(null);
                } else {
                    // The reply text of a cart change, not a fresh cart, is what the listener
                    // receives here.
                    stringListener.onSuccess(object.toString(), forUserId);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the current cart for one child and one vendor.
     */
    public static class GetAllCartProductTask extends AsyncTask<Void, Void, Object> {
        private Context context;
        private CustomListener.StringListener stringListener;
        private long childId, vendorId, forUserId;


        /**
         * Parameter order is childId, forUserId, vendorId; the ids are only stored and used when
         * the task runs.
         */
        public GetAllCartProductTask(Context context, CustomListener.StringListener stringListener, long childId, long forUserId, long vendorId) {
            this.context = context;
            this.stringListener = stringListener;
            this.childId = childId;
            this.forUserId = forUserId;
            this.vendorId = vendorId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... params) {
            Object object = null;
            try {
                // childId 12 and vendorId 3 give cart?childId=12&vendorId=3.
                String uri = "https://www.shop-backend.example/school/api/store/cart?childId=" + childId + "&vendorId=" + vendorId;
                ResponseData rd = NetworkUtils.sendHttpGet(uri, forUserId);
                // Unlike most tasks here, 403 is grouped with the success codes, so a forbidden
                // reply's body reaches onSuccess and the listener has to inspect the text to tell
                // it apart.
                switch (rd.getResponseCode()) {
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:
                    case HttpURLConnection.HTTP_FORBIDDEN:
                    case HttpURLConnection.HTTP_NO_CONTENT:
                        object = rd.getResponse();
                        break;
                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                        object = new ErrorMessages(context.getResources().getString(R.string.unauthorized_access));
                        break;
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        object = new ErrorMessages(context.getResources().getString(R.string.error_occured_At_server_please_try_again));
                        break;
                    default:
                        object = null;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                object = null;
            } catch (Exception e) {
                e.printStackTrace();
                object = null;
            }
            return object;
        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);
            try {
                if (object instanceof ErrorMessages) {
                    stringListener.onError(((ErrorMessages) object).getMessage());
                } else if (object == null) {
                    stringListener.onError(null);
                } else {
                    stringListener.onSuccess(object.toString(), forUserId);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Submits checkout for one vendor's cart, using the same status mapping as the cart read, 403
     * included.
     */
    public static class CheckOutCartTask extends AsyncTask<Void, Void, Object> {
        private Context context;
        private CustomListener.StringListener stringListener;
        private long forUserId, vendorId;
        /**
         * The whole object is serialized when the task runs, so its state at that moment is what
         * the server receives.
         */
        private CartCheckOut cartCheckOut;


        public CheckOutCartTask(Context context, CustomListener.StringListener stringListener, CartCheckOut cartCheckOut, long forUserId, long vendorId) {
            this.context = context;
            this.stringListener = stringListener;
            this.cartCheckOut = cartCheckOut;
            this.forUserId = forUserId;
            this.vendorId = vendorId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... params) {
            Object object = null;
            try {
                // vendorId is the only query parameter; the child and other checkout details come
                // only from the serialized body.
                String uri = "https://www.shop-backend.example/school/api/store/cart/checkout?vendorId=" + vendorId;
                // Gson writes the CartCheckOut fields as one JSON object that becomes the POST
                // body.
                String requestBody = new Gson().toJson(cartCheckOut);
                ResponseData rd = NetworkUtils.sendHttpPost(uri, requestBody, forUserId);
                switch (rd.getResponseCode()) {
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:
                    // A 403 body is passed to onSuccess here as well, as in GetAllCartProductTask.
                    case HttpURLConnection.HTTP_FORBIDDEN:
                    case HttpURLConnection.HTTP_NO_CONTENT:
                        object = rd.getResponse();
                        break;

                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                        object = new ErrorMessages(context.getResources().getString(R.string.unauthorized_access));
                        break;
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        object = new ErrorMessages(context.getResources().getString(R.string.error_occured_At_server_please_try_again));
                        break;
                    default:
                        object = null;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                object = null;
            } catch (Exception e) {
                e.printStackTrace();
                object = null;
            }
            return object;
        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);
            try {
                if (object instanceof ErrorMessages) {
                    stringListener.onError(((ErrorMessages) object).getMessage());
                } else if (object == null) {
                    stringListener.onError(null);
                } else {
                    // The listener gets the checkout reply text as returned, with no parsing in
                    // this task.
                    stringListener.onSuccess(object.toString(), forUserId);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Lists orders for one child; the request carries only childId and no vendor filter.
     */
    public static class GetAllMyOrdersTask extends AsyncTask<Void, Void, Object> {
        private Context context;
        private CustomListener.StringListener stringListener;
        private long childId;
        private long forUserId;


        /**
         * The constructor only stores its arguments; the request is not sent until the task is
         * executed.
         */
        public GetAllMyOrdersTask(Context context, CustomListener.StringListener stringListener, long childId, long forUserId) {
            this.context = context;
            this.stringListener = stringListener;
            this.childId = childId;
            this.forUserId = forUserId;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... params) {
            Object object = null;
            try {
                // childId 12 gives myorders/?childId=12, with the slash before the query string
                // kept as written.
                String uri = "https://www.shop-backend.example/school/api/store/myorders/?childId=" + childId;
                ResponseData rd = NetworkUtils.sendHttpGet(uri, forUserId);
                switch (rd.getResponseCode()) {
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:
                    case HttpURLConnection.HTTP_NO_CONTENT:
                        object = rd.getResponse();
                        break;
                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                        object = new ErrorMessages(context.getResources().getString(R.string.unauthorized_access));
                        break;
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        object = new ErrorMessages(context.getResources().getString(R.string.error_occured_At_server_please_try_again));
                        break;
                    default:
                        object = null;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                object = null;
            } catch (Exception e) {
                e.printStackTrace();
                object = null;
            }
            return object;
        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);
            try {
                if (object instanceof ErrorMessages) {
                    stringListener.onError(((ErrorMessages) object).getMessage());
                } else if (object == null) {
                    stringListener.onError(null);
                } else {
                    // A 204 reply body goes through the same success path as a 200.
                    stringListener.onSuccess(object.toString(), forUserId);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches kit products for a child from one vendor; same flow as the product task, but without
     * a category.
     */
    public static class GetAllKitProductsTask extends AsyncTask<Void, Void, Object> {
        private Context context;
        private CustomListener.StringListener stringListener;
        private long forUserId, childId, vendorId;


        /**
         * Parameter order is childId, forUserId, vendorId, matching GetAllCartProductTask.
         */
        public GetAllKitProductsTask(Context context, CustomListener.StringListener stringListener, long childId, long forUserId, long vendorId) {
            this.context = context;
            this.stringListener = stringListener;
            this.childId = childId;
            this.forUserId = forUserId;
            this.vendorId = vendorId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... params) {
            Object object = null;
            try {
                // childId 12 and vendorId 3 give kit?childId=12&vendorId=3.
                String uri = "https://www.shop-backend.example/school/api/store/kit?childId=" + childId + "&vendorId=" + vendorId;
                ResponseData rd = NetworkUtils.sendHttpGet(uri, forUserId);
                switch (rd.getResponseCode()) {
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:
                    case HttpURLConnection.HTTP_NO_CONTENT:
                        object = rd.getResponse();
                        break;
                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                        object = new ErrorMessages(context.getResources().getString(R.string.unauthorized_access));
                        break;
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        object = new ErrorMessages(context.getResources().getString(R.string.error_occured_At_server_please_try_again));
                        break;
                    default:
                        object = null;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                object = null;
            } catch (Exception e) {
                e.printStackTrace();
                object = null;
            }
            return object;
        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);
            try {
                if (object instanceof ErrorMessages) {
                    stringListener.onError(((ErrorMessages) object).getMessage());
                } else if (object == null) {
                    stringListener.onError(null);
                } else {
                    stringListener.onSuccess(object.toString(), forUserId);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Fetches the delivery challans of one order; the order id goes into the path, not the query.
     */
    public static class GetAllDeliveryChallansTask extends AsyncTask<Void, Void, Object> {
        private Context context;
        private CustomListener.StringListener stringListener;
        private long orderId;
        private long forUserId;


        /**
         * Takes an order id rather than a child id, so it reads the orders tree one level below
         * GetAllMyOrdersTask.
         */
        public GetAllDeliveryChallansTask(Context context, CustomListener.StringListener stringListener, long orderId, long forUserId) {
            this.context = context;
            this.stringListener = stringListener;
            this.orderId = orderId;
            this.forUserId = forUserId;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... params) {
            Object object = null;
            try {
                // orderId 42 gives myorders/42/deliverychallans.
                String uri = "https://www.shop-backend.example/school/api/store/myorders/" + orderId + "/deliverychallans";
                ResponseData rd = NetworkUtils.sendHttpGet(uri, forUserId);
                switch (rd.getResponseCode()) {
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:
                    case HttpURLConnection.HTTP_NO_CONTENT:
                        object = rd.getResponse();
                        break;
                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                        object = new ErrorMessages(context.getResources().getString(R.string.unauthorized_access));
                        break;
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        object = new ErrorMessages(context.getResources().getString(R.string.error_occured_At_server_please_try_again));
                        break;
                    default:
                        object = null;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                object = null;
            } catch (Exception e) {
                e.printStackTrace();
                object = null;
            }
            return object;
        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);
            try {
                if (object instanceof ErrorMessages) {
                    stringListener.onError(((ErrorMessages) object).getMessage());
                } else if (object == null) {
                    stringListener.onError(null);
                } else {
                    stringListener.onSuccess(object.toString(), forUserId);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Unlike the other tasks, parses the reply into a FeesConfigData and reports through a
     * FeesConfigDataListener; every failure reaches the listener the same way, with no message
     * text from resources.
     */
    public static class GetStoreCredentials extends AsyncTask<Void, Void, Object> {
        private Context context;
        /**
         * Receives either the parsed FeesConfigData or an error call; it never gets the raw
         * response text.
         */
        private CustomListener.FeesConfigDataListener storePayCredentialListener;
        private long forUserId;

        public GetStoreCredentials(Context context, CustomListener.FeesConfigDataListener storePayCredentialListener, long forUserId) {
            this.context = context;
            this.storePayCredentialListener = storePayCredentialListener;
            this.forUserId = forUserId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... params) {
            String uri = "";
            Object o = null;
            try {
                uri = "https://www.shop-backend.example/school/api/paymentgateway/citrusappconfig";
                ResponseData rd = NetworkUtils.sendHttpGet(uri, forUserId);

                // Only 200 and 201 produce a result; 204, 401, 500 and every other code leave o
                // null, so the listener cannot tell an authorization failure from a server error.
                switch (rd.getResponseCode()) {
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:
                        // The body is first parsed as a JSONObject, so a reply that is not a JSON
                        // object throws and ends as a null result in the catch below; the object
                        // is then turned back into a string for Gson.
                        JSONObject jsonObject = new JSONObject(rd.getResponse());
                        Gson gson = new Gson();
                        String json = jsonObject.toString();
                        // Gson maps matching JSON keys onto FeesConfigData fields; keys it does
                        // not know are ignored and absent keys leave those fields unset by Gson.
                        o = gson.fromJson(json, FeesConfigData.class);
                        break;
                    case HttpURLConnection.HTTP_UNAUTHORIZED:

                        break;
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        break;
                    default:
                        break;
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                o = null;
            } catch (Exception e) {
                e.printStackTrace();
                o = null;
            }

            return o;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            try {
                // Every failure path arrives here as null and produces the same onError argument
                // as the catch below, so no status detail reaches the listener.
                if (o == null) {
                    storePayCredentialListener.onError("");
                } else {
                    // The cast holds because doInBackground assigns o only from gson.fromJson with
                    // FeesConfigData.class, or leaves it null.
                    storePayCredentialListener.onSuccess((FeesConfigData) o);
                }
            } catch (Exception e) {
                e.printStackTrace();
                storePayCredentialListener.onError("");
            }
        }
    }

}
