/*
 * Callbacks reporting an ID card verification result, each given the current login user.
 */
package com.game.sdk.service.idcard;

import com.game.sdk.data.UUser;

public interface IIDCardListener {

	void onIDCardVerifySuccess(UUser user);

	void onIDCardVerifyCanceled(UUser user);
}
