/*
 * Drives an ISO-DEP contactless card through static helpers. They connect and select the
 * application, read the EF05, EF06 and EF08 files into JzzCard, JzzGrxx and JzzJzxx, run external
 * authentication and write the living record back. Each command comes from RcCard as a hex string;
 * toByteArray turns it into bytes for transceive, and toHexString turns the response back into
 * hex. That hex goes to an RcCard analyse method whose "key=value|..." output efileInfoToMap
 * parses into a map. connectToCard must run before the reads, readJzzCard closes the tag when it
 * finishes, and auth expects a card random from getCardRandom already stored in the JzzRWKey.
 * Every caught failure closes the IsoDep, and writeJzxx closes it on every exit.
 */
package com.telvanex.webview.nfc;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcA;
import android.util.Log;

import com.lannevex.rcreadcard.RcCard;
import com.telvanex.webview.util.Services;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class IccardUtil {

    private static final String CHAR_ENCODING = "GBK";
    /**
     * Compared with the uppercase hex of a response: auth checks only its first two bytes, while
     * writeJzxx checks the whole response, so there the response must be exactly those two bytes.
     */
    private static final String RESULT_SUCCESS = "9000";

    /**
     * Does nothing for a null tag and closes only a connected one. It swallows the IOException,
     * which lets it be called from catch blocks and from writeJzxx's finally without throwing
     * again.
     */
    public static void closeIsoDep(IsoDep isoDep) {
        if (isoDep == null) {
            return;
        }
        try {
            if (isoDep.isConnected()) {
                isoDep.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns ERROR without closing when the tag is null or does not report connected after
     * connect. Only an IOException closes the tag; other exceptions propagate to the caller.
     */
    public static OpResult connectToCard(IsoDep isoDep, JzzCard jzzCard) {
        if (isoDep == null) {
            return OpResult.ERROR;
        }
        try {
            isoDep.connect();
            if (!isoDep.isConnected()) {
                return OpResult.ERROR;
            }
            // Stored as uppercase hex with two digits per byte, e.g. bytes 0x0A 0xFF become
            // "0AFF". jzzCard must be non-null whenever the card supplies historical bytes.
            byte[] historical = isoDep.getHistoricalBytes();
            if (historical != null && historical.length > 0) {
                String historicalStr = toHexString(historical, historical.length);
                jzzCard.setHistorical(historicalStr);
                logMsg("HistoricalBytes: " + historicalStr);
            }
            byte[] HiLayerResponse = isoDep.getHiLayerResponse();
            if (HiLayerResponse != null && HiLayerResponse.length > 0) {
                logMsg("HiLayerResponse: " + toHexString(HiLayerResponse, HiLayerResponse.length));
            }
            // The master file is selected first and the application second. The two responses are
            // only logged, so SUCCESS means both transceive calls returned.
            String cmdString = RcCard.selectMFFile();
            byte[] cmdByte = toByteArray(cmdString);
            byte[] respByte = isoDep.transceive(cmdByte);
            logMsg("-->: " + toHexString(cmdByte, cmdByte.length));
            logMsg("<--: " + toHexString(respByte, respByte.length));
            cmdString = RcCard.selectRcAPPFile();
            cmdByte = toByteArray(cmdString);
            respByte = isoDep.transceive(cmdByte);

            logMsg("-->: " + toHexString(cmdByte, cmdByte.length));
            logMsg("<--: " + toHexString(respByte, respByte.length));
            return OpResult.SUCCESS;
        } catch (IOException e) {
            e.printStackTrace();
            closeIsoDep(isoDep);
            return OpResult.ERROR;
        }
    }

    /**
     * Expects the application already selected by connectToCard. It selects EF05, reads it, lets
     * RcCard turn the hex response into a key=value string and copies that string into jzzCard.
     */
    public static OpResult readJzzCard(IsoDep isoDep, JzzCard jzzCard) {
        try {
            String cmdString = RcCard.selectEF05File();
            byte[] cmdByte = toByteArray(cmdString);
            byte[] respByte = isoDep.transceive(cmdByte);
            logMsg("-->: " + toHexString(cmdByte, cmdByte.length));
            logMsg("<--: " + toHexString(respByte, respByte.length));
            cmdString = RcCard.readEF05File();
            cmdByte = toByteArray(cmdString);
            respByte = isoDep.transceive(cmdByte);
            String respS = RcCard.analyseEF05Data(toHexString(respByte, respByte.length));
            logMsg("-->: " + toHexString(cmdByte, cmdByte.length));
            logMsg("<--: " + respS);
            // The tag is closed before parsing, so any later command on this IsoDep, as in
            // writeJzxx, needs a fresh connect.
            isoDep.close();
            ef05DataToJzzCard(respS, jzzCard);
            return OpResult.SUCCESS;
        } catch (IOException e) {
            e.printStackTrace();
            closeIsoDep(isoDep);
            logMsg("close 异常");
            return OpResult.ERROR;
        }
    }

    /**
     * Returns the first eight response bytes as 16 hex characters, leaving out anything after the
     * eighth byte. On IOException it closes the tag and returns null.
     */
    public static String getCardRandom(IsoDep isoDep) {
        try {
            logMsg("开始获取CardRandom");
            String cardRandomP = RcCard.getCardRandom();
            logMsg("-->: " + cardRandomP);
            byte[] cardRandomRespB = isoDep.transceive(toByteArray(cardRandomP));
            logMsg("<--: " + toHexString(cardRandomRespB, 8));
            return toHexString(cardRandomRespB, 8);
        } catch (IOException e) {
            e.printStackTrace();
            closeIsoDep(isoDep);
            return null;
        }
    }

    /**
     * Picks the key for the requested access, then builds the external-auth command from the tran
     * key index and the card random already stored in jzzRWKey. A status other than RESULT_SUCCESS
     * gives FAILED and leaves the tag open.
     */
    public static OpResult auth(IsoDep isoDep, JzzRWKey jzzRWKey, AuthType authType) {
        try {
            String key = null;
            // A null authType throws NullPointerException here; the Exception catch turns it into
            // ERROR and closes the tag.
            switch (authType) {
                case READ:
                    key = jzzRWKey.getDark();
                    break;
                case WRITE:
                    key = jzzRWKey.getDack();
                    break;
                case MODIFY:
                    key = jzzRWKey.getDamk();
                    break;
            }
            logMsg("开始外部认证");
            logMsg("TranKeyIndex=" + jzzRWKey.getTranKeyIndex() + ",CardRandom=" + jzzRWKey.getCardRandom());
            String authCardP = RcCard.authCard(jzzRWKey.getTranKeyIndex(), key, jzzRWKey.getCardRandom());
            logMsg("-->: " + authCardP);
            byte[] authCardRespB = isoDep.transceive(toByteArray(authCardP));
            String authCardRespS = toHexString(authCardRespB, 2);
            logMsg("<--: " + authCardRespS);
            if (RESULT_SUCCESS.equals(authCardRespS)) {
                return OpResult.SUCCESS;
            }
            return OpResult.FAILED;
        } catch (Exception e) {
            e.printStackTrace();
            closeIsoDep(isoDep);
            return OpResult.ERROR;
        }
    }

    /**
     * Selects EF08, then sends four read commands in a fixed order: service place name, service
     * place address, living address, then the EF08 record. Any exception closes the tag and
     * returns null, so callers must null-check.
     */
    public static JzzJzxx readJzxx(IsoDep isoDep) {
        try {
            logMsg("开始从EF08读取居住信息");
            String selectEF08FileP = RcCard.selectEF08File();
            logMsg("-->: " + selectEF08FileP);
            byte[] selectEF08FileRespB = isoDep.transceive(toByteArray(selectEF08FileP));
            logMsg("<--: " + toHexString(selectEF08FileRespB, selectEF08FileRespB.length));

            String readServicePlaceNameP = RcCard.readServicePlaceName();
            logMsg("-->: " + readServicePlaceNameP);
            byte[] readServicePlaceNameB = isoDep.transceive(toByteArray(readServicePlaceNameP));
            logMsg("<--: " + toHexString(readServicePlaceNameB, readServicePlaceNameB.length));
            String fwcsmc = RcCard.analyseServicePlaceName(toHexString(readServicePlaceNameB, readServicePlaceNameB.length));
            logMsg("服务处所名称=" + fwcsmc);

            String readServicePlaceAddressP = RcCard.readServicePlaceAddress();
            logMsg("-->: " + readServicePlaceAddressP);
            byte[] readServicePlaceAddressB = isoDep.transceive(toByteArray(readServicePlaceAddressP));
            logMsg("<--: " + toHexString(readServicePlaceAddressB, readServicePlaceAddressB.length));
            String fwcsdz = RcCard.analyseServicePlaceAddress(toHexString(readServicePlaceAddressB, readServicePlaceAddressB.length));
            logMsg("服务处所地址=" + fwcsdz);

            String readLivingAddressP = RcCard.readLivingAddress();
            logMsg("-->: " + readLivingAddressP);
            byte[] readLivingAddressB = isoDep.transceive(toByteArray(readLivingAddressP));
            logMsg("<--: " + toHexString(readLivingAddressB, readLivingAddressB.length));
            String jzdxxdz = RcCard.analysereadLivingAddress(toHexString(readLivingAddressB, readLivingAddressB.length));
            logMsg("居住地详细地址=" + jzdxxdz);

            String readEF08DataP = RcCard.readEF08Data();
            logMsg("-->: " + readEF08DataP);
            byte[] eF08DataB = isoDep.transceive(toByteArray(readEF08DataP));
            logMsg("<--: " + toHexString(eF08DataB, eF08DataB.length));
            String ef08DataS = RcCard.analyseEF08Data(toHexString(eF08DataB, eF08DataB.length));

            // The EF08 record fills seven fields and the three separately read texts fill the
            // rest. The texts are set after parsing because the parser creates a fresh object.
            JzzJzxx jzxx = ef08DataToJzzJzxx(ef08DataS);
            jzxx.setFwcsmc(fwcsmc);
            jzxx.setFwcsdz(fwcsdz);
            jzxx.setJzdxxdz(jzdxxdz);
            return jzxx;
        } catch (Exception e) {
            e.printStackTrace();
            closeIsoDep(isoDep);
            return null;
        }
    }

    /**
     * Same pattern as readJzxx on EF06, with the detailed household address read by an extra
     * command whose exchange is not logged.
     */
    public static JzzGrxx readGrxx(IsoDep isoDep) {
        try {
            logMsg("开始从EF06读取个人信息");
            String selectEF06FileP = RcCard.selectEF06File();
            logMsg("-->: " + selectEF06FileP);
            byte[] selectEF06FileRespB = isoDep.transceive(toByteArray(selectEF06FileP));
            logMsg("<--: " + toHexString(selectEF06FileRespB, selectEF06FileRespB.length));
            String readEF06DataP = RcCard.readEF06Data();
            logMsg("-->: " + readEF06DataP);
            byte[] eF06DataB = isoDep.transceive(toByteArray(readEF06DataP));
            logMsg("<--: " + toHexString(eF06DataB, eF06DataB.length));
            String ef06DataS = RcCard.analyseEF06Data(toHexString(eF06DataB, eF06DataB.length));

            String readBirthAddressDetail = RcCard.readBirthAddressDetail();
            byte[] readBirthAddressDetailB = isoDep.transceive(toByteArray(readBirthAddressDetail));
            String hjdxz = RcCard.analyseBirthAddressDetail(toHexString(readBirthAddressDetailB, readBirthAddressDetailB.length));
            logMsg("户籍地详址=" + hjdxz);

            JzzGrxx grxx = ef06DataToJzzGrxx(ef06DataS);
            grxx.setHjxxdz(hjdxz);
            return grxx;
        } catch (Exception e) {
            e.printStackTrace();
            closeIsoDep(isoDep);
            return null;
        }
    }

    /**
     * Writes two signed commands, the living address and then the remaining EF08 fields, each with
     * the DAMK index and a freshly fetched card random. The first non-success status stops the
     * method with FAILED.
     */
    public static OpResult writeJzxx(IsoDep isoDep, JzzRWKey jzzRWKey, JzzJzxx jzxx) {
        try {
            JzzCard jzzCard = new JzzCard();
            // Reconnects and reselects the application with a throwaway JzzCard, which allows a
            // tag already closed by readJzzCard to be passed in.
            connectToCard(isoDep, jzzCard);

            String selectEF08FileP = RcCard.selectEF08File();
            logMsg("1-->: " + selectEF08FileP);
            byte[] selectEF08FileRespB = isoDep.transceive(toByteArray(selectEF08FileP));
            logMsg("2<--: " + toHexString(selectEF08FileRespB, selectEF08FileRespB.length));

            // If this returns null the tag is already closed, so the next transceive throws and
            // the method returns ERROR.
            String cardRandom = getCardRandom(isoDep);
            jzzRWKey.setCardRandom(cardRandom);
            logMsg("jzdxxdz: " + jzxx.getJzdxxdz());
            String visaLivingAddressP = RcCard.visaLivingAddress(jzxx.getJzdxxdz(),
                    jzzRWKey.getCardRandom(), jzzRWKey.getTranKeyIndex(), jzzRWKey.getDamk());
            logMsg("3-->: " + visaLivingAddressP);
            byte[] visaLivingAddressPB = toByteArray(visaLivingAddressP);
            logMsg("visaLivingAddressPB.length: " + visaLivingAddressPB.length);
            byte[] visaLivingAddressB = isoDep.transceive(visaLivingAddressPB);
            logMsg("4<--: " + toHexString(visaLivingAddressB, visaLivingAddressB.length));
            if (!RESULT_SUCCESS.equals(toHexString(visaLivingAddressB, visaLivingAddressB.length))) {
                return OpResult.FAILED;
            }

            cardRandom = getCardRandom(isoDep);
            jzzRWKey.setCardRandom(cardRandom);
            String visaData = jzxx.toVisaData();
            logMsg("visaData: " + visaData);
            String visaEF08DataP = RcCard.visaEF08Data(visaData, jzzRWKey.getCardRandom(),
                    jzzRWKey.getTranKeyIndex(), jzzRWKey.getDamk());
            logMsg("5-->: " + visaEF08DataP);
            // When RcCard produces no EF08 command, the method reports SUCCESS without sending the
            // second write.
            if(Services.isEmpty(visaEF08DataP)) {
                return OpResult.SUCCESS;
            }

            byte[] eF08DataB = isoDep.transceive(toByteArray(visaEF08DataP));
            logMsg("6<--: " + toHexString(eF08DataB, eF08DataB.length));
            if (RESULT_SUCCESS.equals(toHexString(eF08DataB, eF08DataB.length))) {
                return OpResult.SUCCESS;
            }
            return OpResult.FAILED;
        } catch (Exception e) {
            e.printStackTrace();
            return OpResult.ERROR;
        } finally {
            // Runs after every outcome, SUCCESS included, so the tag is always closed when this
            // method returns.
            closeIsoDep(isoDep);
        }
    }

    /**
    EF08数据返回分隔符格式 ，字符串返回如下：
    "livingTypeCode=XXXX|
    livingMatterCode=XXXX|
    occupationCode=XXXX|
    expiringDate=XXXX|
    visaDate=XXXX|
    contactInfo=XXXX|
    policeStationName=XXXX"
     **/
    private static JzzJzxx ef08DataToJzzJzxx(String ef08Data) {
        // Keys that are missing, or whose value was "FF", are absent from the map, so their
        // setters receive null.
        logMsg("ef08Data=" + ef08Data);
        Map<String, String> jzxxMap = efileInfoToMap(ef08Data);
        JzzJzxx jzxx = new JzzJzxx();
        jzxx.setZslb(jzxxMap.get("livingTypeCode"));
        jzxx.setJzsy(jzxxMap.get("livingMatterCode"));
        jzxx.setCszy(jzxxMap.get("occupationCode"));
        jzxx.setDqrq(jzxxMap.get("expiringDate"));
        jzxx.setXqrq(jzxxMap.get("visaDate"));
        jzxx.setLxfs(jzxxMap.get("contactInfo"));
        jzxx.setJzdpcsmc(jzxxMap.get("policeStationName"));
        return jzxx;
    }

    /** 数据格式 ，字符串返回如下：
    "name=XXXX|birthDate=XXXX|
    birthAddressArea=XXXX|
    nation=XXXX|
    idNumber=XXXX|
    sex=XXXX|
    politicalStatus=XXXX|
    education=XXXX|
    maritalStatus=XXXX|
    militaryService=XXXX|
    technicalGrade=XXXX"
     **/
    private static JzzGrxx ef06DataToJzzGrxx(String ef06Data) {
        logMsg("ef06Data=" + ef06Data);
        Map<String, String> grxxMap = efileInfoToMap(ef06Data);
        JzzGrxx grxx = new JzzGrxx();
        String zzmm = grxxMap.get("politicalStatus");
        // A two-character political status keeps only its second character, e.g. "01" becomes "1";
        // every other length passes through unchanged.
        if(Services.isNotEmpty(zzmm) && zzmm.length() == 2) {
            zzmm = zzmm.substring(1);
        }
        grxx.setXm(grxxMap.get("name"));
        grxx.setXb(grxxMap.get("sex"));
        grxx.setMz(grxxMap.get("nation"));
        grxx.setHjdq(grxxMap.get("birthAddressArea"));
        grxx.setSfzh(grxxMap.get("idNumber"));
        grxx.setCsrq(grxxMap.get("birthDate"));
        grxx.setZzmm(zzmm);
        grxx.setWhcd(grxxMap.get("education"));
        grxx.setHyzk(grxxMap.get("maritalStatus"));
        grxx.setByzt(grxxMap.get("militaryService"));
        grxx.setZyjsdj(grxxMap.get("technicalGrade"));
        return grxx;
    }

    private static void ef05DataToJzzCard(String cardStr, JzzCard jzzCard) {
        // Fills six fields of the caller's JzzCard in place; keys absent from the map set those
        // fields to null.
        Map<String, String> cardMap = efileInfoToMap(cardStr);
        jzzCard.setJzzkh(cardMap.get("cardNo"));
        jzzCard.setKlb(cardMap.get("cardType"));
        jzzCard.setGfbb(cardMap.get("cardVersion"));
        jzzCard.setQfjg(cardMap.get("issueAuthority"));
        jzzCard.setQfrq(cardMap.get("issueData"));
        jzzCard.setFwdh(cardMap.get("serviceNumber"));
    }

    /**解析带分隔符  码格式数据 **/
    private static Map<String, String> efileInfoToMap(String efData) {
        Map<String, String> resultMap = new HashMap<>();
        // Example: "name=A|sex=FF|x|k=a=b" yields only {name=A}. The "FF" value, the segment
        // without '=' and the value containing '=' are all dropped, and a repeated key keeps its
        // last value.
        String[] keyValues = efData.split("\\|");
        for (String keyValueStr : keyValues) {
            if(Services.isNotEmpty(keyValueStr)) {
                String[] keyValueArray = keyValueStr.split("=");
                if(keyValueArray.length == 2 && !"FF".equals(keyValueArray[1])) {
                    resultMap.put(keyValueArray[0], keyValueArray[1]);
                }
            }
        }
        return resultMap;
    }

    //======================================= 字节数组和16进制字符串转换 ==========================================
    public static byte[] toByteArray(String hexString) {
        final int hexStringLength = hexString.length();
        // The first pass counts only hex digits so that separators such as spaces take no room in
        // the output array.
        int count = 0;    //计算合法字符长度
        for (int i=0; i<hexStringLength; i++) {
            char c = hexString.charAt(i);
            if ((c >= '0' && c <= '9') || (c >= 'A' && c <= 'F') || (c >= 'a' && c <= 'f')) {
                count++;
            }
        }
        // An odd digit count rounds up: "ABC" gives length 2, and the second pass produces 0xAB
        // and then 0xC0, the lone last digit filling the high half.
        byte[] byteArray = new byte[(count+1)/2];
        boolean first = true;
        int len = 0;
        int n;
        for (int i=0; i<hexStringLength; i++) {
            char c = hexString.charAt(i);
            if (c >= '0' && c <= '9') {
                n = c - '0';
            } else if (c >= 'A' && c <= 'F') {
                n = c - 'A' + 10;
            } else if (c >= 'a' && c <= 'f') {
                n = c - 'a' + 10;
            } else {
                n = -1;
            }
            if (n >= 0) {
                if (first) {
                    byteArray[len] = (byte)(n << 4);
                } else {
                    byteArray[len] |= n;
                    len++;
                }
                first = !first;
            }
        }
        return byteArray;
    }

    /**
     * Renders the first len bytes as uppercase two-digit hex, e.g. {0x05, 0xFF} with len 2 gives
     * "05FF". len must not exceed the buffer length.
     */
    public static String toHexString(byte[] buffer, int len) {
        String bufferString = "";
        for (int i=0; i< len; i++) {
            String hexChar = Integer.toHexString(buffer[i] & 0xFF);
            if (hexChar.length() == 1) {
                hexChar = '0' + hexChar;
            }
            bufferString += hexChar.toUpperCase(Locale.getDefault());
        }
        return bufferString;
    }

    /**
     * SUCCESS: the card accepted the command. FAILED: the card answered with a status other than
     * RESULT_SUCCESS. ERROR: no usable tag, or an exception was caught.
     */
    public enum OpResult {
        SUCCESS, FAILED, ERROR
    }

    /**
     * Chooses the key auth uses: READ takes dark, WRITE takes dack and MODIFY takes damk.
     */
    public enum AuthType {
        READ, WRITE, MODIFY
    }

    /**
     * Returns true as soon as the tag lists NfcA among its technologies; it logs the tag once for
     * each entry checked.
     */
    public static boolean isJzzCard(Tag extraTag) {
        for (String tech : extraTag.getTechList()) {
            Log.e("测试nfc读卡", "TagName=" + extraTag);
            if (NfcA.class.getName().equals(tech)) {
                return true;
            }
        }
        return false;
    }

    /**
     * "FF" is the same marker efileInfoToMap treats as absent, so empty fields are written to the
     * card in the form that reading skips.
     */
    public static String nvl(String value) {
        return Services.isEmpty(value) ? "FF" : value;
    }

    public static void logMsg(String msg) {
        Log.e("EPNFC", msg);
    }
}
