/*
 * Gives each routing service's key supplier, and builds the parser that uses those keys.
 */
package com.directions.route;

import android.content.Context;

import com.att.android.tfa.R;

/**
 * Gives each routing service's key supplier and parser.
 */
public final class RoutingFactory {

    private RoutingFactory() {
    }

    /**
     * The keys come from the app's string resources.
     */
    public static RoutingKeysSupplier KeysSupplierFromApi(final RoutingApi api) {
        return new RoutingKeysSupplier() {
            @Override
            public void receiveKeys(Context context, RoutingKeysListener listener) {
                // The listener is called before receiveKeys returns. EsAvl, or any value without a
                // case, gets onRoutingFailure.
                switch (api) {
                    case Here:
                        listener.onRoutingKeysReceived(new String[]{
                                context.getString(R.string.here_app_id), context.getString(R.string.here_app_code)});
                        break;
                    case Google:
                        listener.onRoutingKeysReceived(new String[]{context.getString(R.string.google_directions_key)});
                        break;
                    default:
                        listener.onRoutingFailure();
                }
            }
        };
    }

    public static RoutingParser fromRoutingApi(RoutingApi api, String[] keys) {
        switch (api) {
            case Here:
                // Takes the keys in the supplier's order: app id first, app code second.
                return new RoutingParserHere(keys[0], keys[1]);
            case Google:
                return new RoutingParserGoogle(keys[0]);
            default:
                // EsAvl has no parser here, so it must not reach this call.
                throw new IllegalArgumentException("No routing parser for " + api);
        }
    }
}
