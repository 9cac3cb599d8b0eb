/*
 * Turns result broadcasts into DTOs for a listener. onReceive matches the intent action against
 * the four NfcConstants actions. A success action copies fixed bundle keys into an ECardDTO or
 * SfzDTO and passes it to the listener, a failure action is only logged, and any other action is
 * ignored.
 */
package com.telvanex.webview.nfc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * PStore NFC 读卡结果广播接收器
 * 处理电子卡与身份证的读取结果
 */
public class WzPStoreNFCReceiver extends BroadcastReceiver {


    /**
     * The host implements this to receive successful reads; failures are not passed through it.
     */
    public interface PStoreNFCListner {
        //身份证读取
        void onIDCardReadSuccess(SfzDTO sfzDTO);

        //电子卡读取
        void onECardReadSuccess(ECardDTO eCardDTO);
    }

    private static final String RECEIVER_TAG = "PStoreNFC";

    /**
     * The listener is set once in the constructor and called on every success broadcast, so it
     * must not be null.
     */
    private PStoreNFCListner listner;

    public WzPStoreNFCReceiver(PStoreNFCListner listner) {
        this.listner = listner;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        //获取传递过来数据的action;
        String action = intent.getAction();
        Bundle bundle = intent.getExtras();
        // The e-card bundle keys are upper-case, such as CARD_ID, and a missing key leaves its
        // field null.
        if (NfcConstants.ACTION_NFC_READ_ECARD_SUCCESS.equals(action)) {
            ECardDTO eCardDTO = new ECardDTO();
            eCardDTO.setCard_id(bundle.getString("CARD_ID"));
            eCardDTO.setCard_type(bundle.getString("CARD_TYPE"));
            eCardDTO.setId_card(bundle.getString("ID_CARD"));
            eCardDTO.setPhone_num(bundle.getString("PHONE_NUM"));
            eCardDTO.setE_name(bundle.getString("E_NAME"));
            eCardDTO.setChild_id(bundle.getString("CHILD_ID"));
            eCardDTO.setChild_name(bundle.getString("CHILD_NAME"));
            eCardDTO.setCurrent_address(bundle.getString("CURRENT_ADDRESS"));
            eCardDTO.setPrimary_address(bundle.getString("PRIMARY_ADDRESS"));
            //成功
            listner.onECardReadSuccess(eCardDTO);
            Log.i(RECEIVER_TAG, "onReceive: ACTION_NFC_READ_ECARD_SUCCESS  " + eCardDTO.toString());
        } else if (NfcConstants.ACTION_NFC_READ_IDCARD_SUCCESS.equals(action)) {
            SfzDTO sfzDTO = new SfzDTO();
            sfzDTO.setState(bundle.getString("state"));
            sfzDTO.setTagId(bundle.getString("tagId"));
            sfzDTO.setName(bundle.getString("name"));
            sfzDTO.setSex(bundle.getString("sex"));
            sfzDTO.setNation(bundle.getString("nation"));
            sfzDTO.setBirthday(bundle.getString("birthday"));
            sfzDTO.setAddress(bundle.getString("address"));
            sfzDTO.setIdentity(bundle.getString("identity"));
            sfzDTO.setPolice(bundle.getString("police"));
            sfzDTO.setValidity(bundle.getString("validity"));
            sfzDTO.setDNcode(bundle.getString("DNcode"));

            //成功
            listner.onIDCardReadSuccess(sfzDTO);
            Log.i(RECEIVER_TAG, "onReceive: ACTION_NFC_READ_IDCARD_SUCCESS  " + sfzDTO.toString());
        } else if (NfcConstants.ACTION_NFC_READ_IDCARD_FAILURE.equals(action)) {
            //失败 如需提示 请自行实现
            Log.e(RECEIVER_TAG, "onReceive: ACTION_NFC_READ_IDCARD_FAILURE");
        } else if (NfcConstants.ACTION_NFC_READ_ECARD_FAILURE.equals(action)) {
            //失败 如需提示 请自行实现
            Log.e(RECEIVER_TAG, "onReceive: ACTION_NFC_READ_ECARD_FAILURE");
        }

    }
}
