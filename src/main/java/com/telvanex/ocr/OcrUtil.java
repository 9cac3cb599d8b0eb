/*
 * Converts a recognition result from the OCR library into a JSON string and reports it through an
 * OcrListner. The type code in ReturnRecogIDCard chooses the path. ID cards (2) are read by fixed
 * index and checked with PID. Visas (12) and passports (13) are copied by fixed index into value
 * objects that Gson serializes. Any other code is translated field by field through the key table
 * from getFieldEnglishNameMap. A failed ID-number check, or a code with no table, goes to
 * onParseRecogResultFail; every other case ends in onParseRecogResultSuccess.
 */
package com.telvanex.ocr;

import android.util.Log;

import com.google.gson.Gson;
import com.telvanex.webview.PID;
import com.telvanex.ocr.pojo.PassportVo;
import com.telvanex.ocr.pojo.VisaVo;

import java.util.HashMap;
import java.util.Map;

import kernal.idcard.android.ResultMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封装ocr的识别工具类
 */
public class OcrUtil {

    private static final String TAG = "OcrUtil";

    /**
     * picPath is read as full page at 0, cut page at 1 and head image at 2. The ID, visa and
     * passport branches index it directly, so there it must be non-null with at least three
     * entries; only the generic branch allows null or shorter arrays.
     */
    public static void parseRecogResult(ResultMessage recogResultMessage,String[] picPath,OcrListner ocrListner){
        // This branch reads GetRecogResult indices 1, 3, 5 and 6 as xm, mz, hkxz and gmsfhm; index
        // 0 is never read.
        if (recogResultMessage.ReturnRecogIDCard == OcrConstants.CREDENTIALS_TYPE_IDCARD) {
            String xm = recogResultMessage.GetRecogResult[1];
            String mz = recogResultMessage.GetRecogResult[3];
            String hkxz = recogResultMessage.GetRecogResult[5];
            // Every lowercase x becomes X before validation, so a number ending in x is both
            // checked and reported ending in X.
            String gmsfhm = recogResultMessage.GetRecogResult[6].replaceAll("x", "X");

            // If PID.IDCheck rejects the number, the card is reported through the fail callback.
            if (!PID.IDCheck(gmsfhm)) {
                ocrListner.onParseRecogResultFail(recogResultMessage);
                return;
            }

            // Only mz comes from a recognized text field here, after PID.getMz; xb and csrq are
            // derived from the validated gmsfhm alone.
            mz = PID.getMz(mz);
            String xb = PID.getXbFromId(gmsfhm);
            String csrq = PID.getCsrqFromId(gmsfhm);

            Log.i(TAG, "recogResult====xb:" + xb
                    + " mz:" + mz + " csrq:" + csrq);

            // The keys are fixed: sfzPath comes from picPath[1] and headFilePath from picPath[2],
            // and picPath[0] is left out of this branch's output.
            JSONObject recogResultObj = new JSONObject();
            try {
                recogResultObj.put("xm", xm);
                recogResultObj.put("xb", xb);
                recogResultObj.put("mz", mz);
                recogResultObj.put("csrq", csrq);
                recogResultObj.put("hkxz", hkxz);
                recogResultObj.put("gmsfhm", gmsfhm);
                recogResultObj.put("sfzPath", picPath[1]);
                recogResultObj.put("headFilePath", picPath[2]);
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }
            ocrListner.onParseRecogResultSuccess(recogResultObj.toString());
        } else if (recogResultMessage.ReturnRecogIDCard == OcrConstants.CREDENTIALS_TYPE_VISA) {
            // Constructor arguments take GetRecogResult indices 1 through 24 in order, so the
            // array must hold at least 25 entries.
            VisaVo visaVo = new VisaVo(
                    recogResultMessage.GetRecogResult[1],//sqr1
                    recogResultMessage.GetRecogResult[2],//sqzyz2
                    recogResultMessage.GetRecogResult[3],//visanumber3
                    recogResultMessage.GetRecogResult[4],//type4
                    recogResultMessage.GetRecogResult[5],//dateissue5
                    recogResultMessage.GetRecogResult[6],//datebeign6
                    recogResultMessage.GetRecogResult[7],//sqr_name7
                    recogResultMessage.GetRecogResult[8],//gjdz_address8
                    recogResultMessage.GetRecogResult[9],//sqrq9
                    recogResultMessage.GetRecogResult[10],//country10
                    recogResultMessage.GetRecogResult[11],//dateexp11
                    recogResultMessage.GetRecogResult[12],//passport12
                    recogResultMessage.GetRecogResult[13],//vybhlx13
                    recogResultMessage.GetRecogResult[14],//citizen14
                    recogResultMessage.GetRecogResult[15],//myqthz15
                    recogResultMessage.GetRecogResult[16],//entnumber16
                    recogResultMessage.GetRecogResult[17],//pubdate17
                    recogResultMessage.GetRecogResult[18],//sm_code18
                    recogResultMessage.GetRecogResult[19],//sm_namer19
                    recogResultMessage.GetRecogResult[20],//sm_country20
                    recogResultMessage.GetRecogResult[21],//sm_purpose21
                    recogResultMessage.GetRecogResult[22],//qdts22
                    recogResultMessage.GetRecogResult[23],//qday23
                    recogResultMessage.GetRecogResult[24]//sqzyz224
            );
            // The path setters follow the same order as the passport branch: 0 for full, 1 for
            // cut, 2 for head.
            visaVo.setCutPagePath(picPath[1]);
            visaVo.setFullPagePath(picPath[0]);
            visaVo.setHeadFilePath(picPath[2]);
            ocrListner.onParseRecogResultSuccess(new Gson().toJson(visaVo));

        } else if (recogResultMessage.ReturnRecogIDCard == OcrConstants.CREDENTIALS_TYPE_PASSPORT) {

            // Indices 1 through 16 fill the constructor in order, so at least 17 results are
            // required.
            PassportVo passportVo = new PassportVo(
                    recogResultMessage.GetRecogResult[1],//countryCode 1
                    recogResultMessage.GetRecogResult[2],//passportNo 2
                    recogResultMessage.GetRecogResult[3],//name 3
                    recogResultMessage.GetRecogResult[4],//lastName 4
                    recogResultMessage.GetRecogResult[5],//middleName 5
                    recogResultMessage.GetRecogResult[6],//title 6
                    recogResultMessage.GetRecogResult[7],//nationality 7
                    recogResultMessage.GetRecogResult[8],//birthday 8
                    recogResultMessage.GetRecogResult[9],//gender9
                    recogResultMessage.GetRecogResult[10],//birthplace 10
                    recogResultMessage.GetRecogResult[11],//chinaPassportId 11
                    recogResultMessage.GetRecogResult[12],//placeNumber 12
                    recogResultMessage.GetRecogResult[13],//placeIssue 13
                    recogResultMessage.GetRecogResult[14],//dateIssue 14
                    recogResultMessage.GetRecogResult[15],//dateExp 15
                    recogResultMessage.GetRecogResult[16] //specialNotes 16
            );

            passportVo.setCutPagePath(picPath[1]);
            passportVo.setFullPagePath(picPath[0]);
            passportVo.setHeadFilePath(picPath[2]);
            ocrListner.onParseRecogResultSuccess(new Gson().toJson(passportVo));
        } else {
            // Any code reaching here other than 10, 14, 15, 22, 25 and 26 has no table and ends in
            // the fail callback.
            Map<String, String> fieldEnglishNameMap = getFieldEnglishNameMap(recogResultMessage.ReturnRecogIDCard);
            if (fieldEnglishNameMap == null) {
                ocrListner.onParseRecogResultFail(recogResultMessage);
                return;
            }
            Map<String, String> resultMap = new HashMap<>();
            // GetFieldName[i] labels GetRecogResult[i], so the result array must be at least as
            // long as the name array. A label missing from the table maps to a null key, and
            // several such labels overwrite each other, keeping only the last value.
            for (int i = 0; i < recogResultMessage.GetFieldName.length; i++) {
                String key = fieldEnglishNameMap.get(recogResultMessage.GetFieldName[i]);
                resultMap.put(key, recogResultMessage.GetRecogResult[i]);
            }

            // Each path is added only when picPath is non-null and long enough; for example, a
            // two-element array yields fullPagePath and cutPagePath but no headFilePath.
            if (picPath!=null){
                if (picPath.length>0){
                    resultMap.put("fullPagePath", picPath[0]);
                }
                if (picPath.length>1){
                    resultMap.put("cutPagePath", picPath[1]);
                }
                if (picPath.length>2){
                    resultMap.put("headFilePath", picPath[2]);
                }
            }

            ocrListner.onParseRecogResultSuccess(new Gson().toJson(resultMap));
        }
    }

    /**
     * Returns a new label-to-English-key map for codes 10, 14, 15, 22, 25 and 26, parsed from an
     * inline JSON literal on every call, and null for any other code. The multi-line literals
     * parse the same as the single-line ones, because JSON ignores the whitespace.
     */
    public static Map<String,String> getFieldEnglishNameMap(int nMainIDX) {
        String mapJson = null;
        if (nMainIDX == 10) {
            mapJson = "{\"职业\":\"occupationOrTitle\",\"中文姓名\":\"chineseName\",\"英文姓\":\"englishSurname\",\"证件号码\":\"theDocumentNumberFromVIZ\",\"证件号码(MRZ)\":\"theDocumentNumberFromMRZ\",\"签发日期\":\"dateOfIssue\",\"签发次数\":\"issueTimes\",\"身份证号码\":\"iDNumber\",\"有效期至\":\"dateOfExpiry\",\"签发国代码\":\"issuingCountryCode\",\"性别\":\"sex\",\"英文名\":\"englishFirstName\",\"出生日期\":\"dateOfBirth\",\"MRZ1\":\"mrz1\",\"住址\":\"address\",\"MRZ2\":\"mrz2\",\"证件类型\":\"typeIdentification\",\"持证人国籍代码\":\"nationalityCode\",\"英文姓名\":\"englishName\"}";
        } else if (nMainIDX == 14) {
            mapJson = "{\"其他姓名\":\"otherName\",\"证件号码\":\"iDNumber\",\"中文姓名\":\"chineseName\",\"英文姓\":\"theFamilyNameInEnglish\",\"签发机关\":\"issuingAuthority\",\"签发日期\":\"dateOfIssue\",\"换证次数\":\"renewalTimes\",\"港澳证件号码\":\"hKOrMacauPermanentIDCardNumber\",\"性别\":\"sex\",\"英文名\":\"theGivenNameInEnglish\",\"有效期限\":\"theLimitsToValidityOfTheDocument\",\"保留\":\"reserve\",\"出生日期\":\"dateOfBirth\",\"本证有效期至\":\"dateOfExpiry\",\"英文姓名\":\"englishName\"}";
        } else if (nMainIDX == 15) {
            mapJson = "{\n" +
                    "\t\"证件号码\": \"identificationNumber\",\n" +
                    "\t\"中文姓名\": \"chineseName\",\n" +
                    "\t\"英文姓\": \"theFamilyNameInEnglish\",\n" +
                    "\t\"换证次数\": \"renewalTimes\",\n" +
                    "\t\"签发国代码\": \"countryCode\",\n" +
                    "\t\"性别\": \"sex\",\n" +
                    "\t\"英文名\": \"theGivenNameInEnglish\",\n" +
                    "\t\"身份证件号码\": \"hKOrMacauPermanentIDCardNumber\",\n" +
                    "\t\"出生日期\": \"dateOfBirth\",\n" +
                    "\t\"本证有效期至\": \"dateOfExpiry\",\n" +
                    "\t\"MRZ1\": \"mrz1\",\n" +
                    "\t\"MRZ2\": \"mrz2\",\n" +
                    "\t\"证件类型\": \"identificationType\",\n" +
                    "\t\"MRZ3\": \"mrz3\",\n" +
                    "\t\"英文姓名\": \"englishName\"\n" +
                    "}";
        } else if (nMainIDX == 22) {
            mapJson = "{\"签发地点\":\"placeOfIssue\",\"MRZ\":\"mrz\",\"证件号码\":\"iDNumber\",\"中文姓名\":\"chineseName\",\"保留\":\"reserve\",\"出生日期\":\"dateOfBirth\",\"英文姓名\":\"englishName\",\"性别\":\"sex\",\"有效期限\":\"dateOfExpiry\"}";
        } else if (nMainIDX == 25) {
            mapJson = "{\n" +
                    "\t\"签发地点\": \"placeOfIssue\",\n" +
                    "\t\"中文姓名\": \"chineseName\",\n" +
                    "\t\"证件号码\": \"identificationNumber\",\n" +
                    "\t\"保留\": \"reserve\",\n" +
                    "\t\"签发机关\": \"issuingAuthority\",\n" +
                    "\t\"出生日期\": \"dateOfBirth\",\n" +
                    "\t\"签发次数\": \"issuingTimes\",\n" +
                    "\t\"英文姓名\": \"englishName\",\n" +
                    "\t\"性别\": \"sex\",\n" +
                    "\t\"有效期限\": \"theLimitsToValidityOfTheDocument\"\n" +
                    "}";
        } else if (nMainIDX==26){
            mapJson = "{\"证件号码\":\"iDNumber\",\"中文姓名\":\"chineseName\",\"英文姓\":\"englishSurname\",\"换证次数\":\"renewalTimes\",\"性别\":\"sex\",\"英文名\":\"englishFirstName\",\"身份证件号码\":\"iDCardNumber\",\"出生日期\":\"dateOfBirth\",\"本证有效期至\":\"dateOfExpiry\",\"MRZ1\":\"mrz1\",\"MRZ2\":\"mrz2\",\"证件类型\":\"documentType\",\"MRZ3\":\"mrz3\",\"英文姓名\":\"englishName\"}";
        }
        if (mapJson == null) {
            return null;
        } else {
            // Parsing into the raw Map.class gives string values only because every value in each
            // literal is a JSON string.
            Map<String, String> map = new Gson().fromJson(mapJson, Map.class);
            return map;
        }
    }

    /**
     * Callbacks used by parseRecogResult: success receives the finished JSON string, and failure
     * receives the ResultMessage exactly as it was passed in.
     */
    public interface OcrListner{
        void onParseRecogResultSuccess(String resultJson);
        void onParseRecogResultFail(ResultMessage recogResultMessage);
    }

}
