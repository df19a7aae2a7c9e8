/*
 * Decodes a PKIStatusInfo sequence but keeps only its first component, the status INTEGER, which
 * getReturnCode returns as an int.
 */
package zenvetia.crypto.x509.tsp;

import java.util.Vector;

import zenvetia.crypto.asn1.Sequence;

/**RFC3161 PKIStatusInfo 객체 생성
 */

public class PKIStatusInfo extends Sequence{
    private zenvetia.crypto.asn1.Integer returnCode;

    public PKIStatusInfo(Sequence seq){
        Vector vec = seq.getComponents();
        returnCode = (zenvetia.crypto.asn1.Integer)vec.elementAt(0);
    }

    public int getReturnCode(){
        return returnCode.getInt();
    }
}
