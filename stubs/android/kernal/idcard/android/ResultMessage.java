/*
 * Stand-in for the Kernal OCR SDK's ResultMessage (outside code that cannot be had): the card type
 * recognized (ReturnRecogIDCard, the nMainId; 0 or below when nothing was read) and the fields,
 * GetFieldName[i] being the label of GetRecogResult[i].
 */
package kernal.idcard.android;

import java.io.Serializable;

public class ResultMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    public int ReturnRecogIDCard;
    public String[] GetRecogResult;
    public String[] GetFieldName;
}
