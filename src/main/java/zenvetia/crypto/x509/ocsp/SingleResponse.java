/*
 * Decodes one per-certificate answer: the CertID, a status taken from the tag number of the second
 * element, the time of this update and an optional next update. The status also fixes a readable
 * failReason, and for revoked entries the revocation time and reason code are read from the nested
 * tagged value.
 */
package zenvetia.crypto.x509.ocsp;

import zenvetia.crypto.asn1.Asn1;
import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.Enumerated;
import zenvetia.crypto.asn1.Explicit;
import zenvetia.crypto.asn1.GeneralizedTime;
import zenvetia.crypto.asn1.Primitive;
import zenvetia.crypto.asn1.Sequence;

public class SingleResponse extends Sequence
{
    private CertID certID;
    private int certStatus = 0;
    
    private GeneralizedTime thisUpdateGeneralizedTime;
    private GeneralizedTime nextUpdateGeneralizedTime;
    private GeneralizedTime revocationTime;
    private String failReason;
    
    
    public SingleResponse(Asn1 asn) throws Asn1Exception
    {
        Sequence seq = (Sequence)asn;
        
        
        certID = new CertID((Asn1)seq.getComponents().elementAt(0));
        Asn1 asnTemp = (Asn1)seq.getComponents().elementAt(1);
        
        
        // The status element may be a Primitive or an Explicit; the tag number is read from
        // whichever cast succeeds, and any third type throws ClassCastException out of the
        // constructor.
        try
        {
            certStatus = ((Primitive)seq.getComponents().elementAt(1)).getTagNumber();
        }
        catch (ClassCastException ccs)
        {
            certStatus = ((Explicit)seq.getComponents().elementAt(1)).getTagNumber();
        }
        
        
        
        // good
        if (certStatus == 0)
        {
            failReason = "Certificate's status is good";
        }
        // revoked
        else if (certStatus == 1)
        {
            // A revoked entry must be tagged; its first element is the revocation time and its
            // second wraps the reason code.
            Explicit exp = (Explicit)seq.getComponents().elementAt(1);
            revocationTime = (GeneralizedTime)exp.getComponents().elementAt(0);
            Explicit exp_CRLReason = (Explicit)exp.getComponents().elementAt(1);
            Enumerated enum1 = (Enumerated)exp_CRLReason.getComponents().elementAt(0);
            
            System.out.println("CRLReason value : [" + enum1.getInt() + "]");
            
            // Reason codes map to fixed strings; a value with no case, such as 7 or 9, leaves
            // failReason null.
            switch (enum1.getInt())
            {
                case 0:
                    failReason = "revoked : unspecified";
                    break;
                case 1:
                    failReason = "revoked : keyCompromise";
                    break;
                case 2:
                    failReason = "revoked : cACompromise";
                    break;
                case 3:
                    failReason = "revoked : affiliationChanged";
                    break;
                case 4:
                    failReason = "revoked : superseded";
                    break;
                case 5:
                    failReason = "revoked : cessationOfOperation";
                    break;
                case 6:
                    failReason = "revoked : certificateHold";
                    break;
                case 8:
                    failReason = "revoked : removeFromCRL";
                    break;
                default:
                    break;
            }
            
        }
        // unknown
        else if (certStatus == 2){
            failReason = "unknown";
        }
        
        
        // Element 2 is always read as this update; a status above 2 reaches here with failReason
        // still null.
        thisUpdateGeneralizedTime = (GeneralizedTime)seq.getComponents().elementAt(2);
        
        // Next update is optional: a missing element, a different tag type or non-time content is
        // swallowed and leaves the field null.
        try
        {
            Explicit exp = (Explicit)seq.getComponents().elementAt(3);
            nextUpdateGeneralizedTime = (GeneralizedTime)exp.getComponents().elementAt(0);
        }
        catch (Exception e) {}
    }
    
    
    public CertID getCertID()
    {
        return certID;
    }
    
    
    public int getCertStatus()
    {
        return certStatus;
    }
    
    
    public GeneralizedTime getThisUpdateGeneralizedTime()
    {
        return thisUpdateGeneralizedTime;
    }
    
    
    public GeneralizedTime getNextUpdateGeneralizedTime()
    {
        return nextUpdateGeneralizedTime;
    }
    
    public String getFailReason(){
    return failReason;
    }
    
}
