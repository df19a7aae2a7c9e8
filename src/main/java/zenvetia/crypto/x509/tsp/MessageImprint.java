/*
 * Builds an RFC 3161 MessageImprint sequence by hashing a string. It appends the hash algorithm
 * identifier first and the digest as an OCTET STRING second. getHashedBytes exposes the raw digest
 * so it can be compared with the one a response echoes back.
 */
package zenvetia.crypto.x509.tsp;

import zenvetia.crypto.asn1.OctetString;
import zenvetia.crypto.asn1.Sequence;
import zenvetia.crypto.util.MDUtil;
import zenvetia.crypto.x509.AlgorithmId;

/**RFC3161 MessageImprint 생성
 *
 *
 */

public class MessageImprint extends Sequence{
    private AlgorithmId algoID;
    private OctetString hashedMessage;
    private byte[] hashedBytes;

    /**
     * Names are compared in lowercase, so "SHA256" or "Sha-256" selects SHA-256, and every other
     * name falls back to SHA-1. A null hashalgo throws at the first toLowerCase call.
     */
    public MessageImprint(String orgString, String hashalgo) throws Exception{
        MDUtil mu = null;
        //해쉬 알고리즘 적용 , oid 변경
        if(hashalgo.toLowerCase().equals("sha1")){
            algoID = new AlgorithmId("1.3.14.3.2.26", false);
            mu = new MDUtil("SHA1");
        }else if(hashalgo.toLowerCase().equals("sha256") || hashalgo.toLowerCase().equals("sha-256")){
            algoID = new AlgorithmId("2.16.840.1.101.3.4.2.1", false);
            mu = new MDUtil("SHA-256");
        }else{
            //기본 해쉬 적용 SHA-1 적용
            algoID = new AlgorithmId("1.3.14.3.2.26", false);
            mu = new MDUtil("SHA1");
        }

        //해쉬값 생성
        hashedBytes = mu.digest(orgString.getBytes());
        hashedMessage = new OctetString( hashedBytes );

        this.addComponent(algoID);
        this.addComponent(hashedMessage);
    }

    public byte[] getHashedBytes(){
        return hashedBytes;
    }
}
