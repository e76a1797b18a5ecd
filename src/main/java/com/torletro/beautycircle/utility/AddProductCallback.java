package com.torletro.beautycircle.utility;

import com.google.common.util.concurrent.FutureCallback;
import com.renvivel.model.network.store.AddProductResponse;

/**
 * Guava FutureCallback for futures that yield an AddProductResponse (implementers give onSuccess / onFailure).
 */
abstract class AddProductCallback implements FutureCallback<AddProductResponse> {
}
