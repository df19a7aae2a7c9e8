/*
 * Builds an issuer chain from a starting certificate, checks that each adjacent pair of
 * certificates links correctly, and provides the name and authority-key comparisons that this
 * linking and CRL matching depend on. makeCertPath calls getIssuerCertUtil repeatedly, climbing
 * one issuer at a time until it reaches a self-issued certificate, and then hands the list to
 * checkChainCert. getIssuerCertUtil looks for each issuer first in the static certMap, then in a
 * local .der file, and finally in the directory service; a certificate fetched from the directory
 * is written back to both the map and the file. Failures are reported by returning null or false
 * and recording a message and code in the instance fields, which callers read through the getters
 * afterwards. The remaining methods prune and extend ValidPolicyTree node lists against a user
 * initial policy set.
 */
package zenvetia.crypto.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.BMPString;
import zenvetia.crypto.asn1.IA5String;
import zenvetia.crypto.asn1.PrintableString;
import zenvetia.crypto.asn1.Sequence;
import zenvetia.crypto.asn1.SetOf;
import zenvetia.crypto.asn1.T61String;
import zenvetia.crypto.asn1.UTF8String;
import zenvetia.crypto.x509.AttributeTypeAndValue;
import zenvetia.crypto.x509.Extension;
import zenvetia.crypto.x509.GeneralNames;
import zenvetia.crypto.x509.RDN;
import zenvetia.crypto.x509.SGX500Name;
import zenvetia.crypto.x509.ext.AuthorityKeyIdentifier;
import zenvetia.crypto.x509.valid.ValidPolicyTree;

/**
 * 인증서와 인증서폐지목록(CRL)의 검증에 필요한 경로구성 관련 메소드를 구현하기 위한 Class
 * 사용기관의 임의적인 트러스트 포인트 및 추가적인 자체 검증 수행이 필요할 경우 본 클래스를 상속받도록 한다.
 */
public class CertValidUtil {

    /**
     * Human-readable text of the most recent failure; it is overwritten by each failing check and
     * is never cleared when a later check succeeds.
     */
    private String errorMsg = "";
    /**
     * Code of the most recent failure; getErrorMsg("2") uses it to look up the translated message.
     */
    private String errorCode = "Error";

    /** Caching Des : Certificate를 캐쉬해둠*/
    public static HashMap certMap = new HashMap();

    /**
     * 인증서경로구성
     * @param cu
     *      인증서
     * @return
     *      경로구성에 사용된 인증서들의 ArrayList. null인 경우 경로구성실패
     */
    public ArrayList makeCertPath( CertUtil cu, String fileSavePath, String specifiedIP, int localport ){
        // Issuer lookups and chain checks run on a separate instance, so their messages are copied
        // into this instance's fields before returning null.
        CertValidUtil cvu = new CertValidUtil();
        ArrayList arrayList = new ArrayList();
        arrayList.add(cu);

        CertUtil tempCertUtil = null;
        // Each pass fetches the issuer of the last certificate in the list and appends it. The
        // loop stops once the appended certificate's issuer DN string equals its subject DN. For
        // example, leaf → intermediate CA → self-signed root yields a list of three. Because this
        // is a do-while, at least one issuer is fetched even when cu is itself self-signed.
        do{
            tempCertUtil = cvu.getIssuerCertUtil( (CertUtil)arrayList.get( arrayList.size()-1), fileSavePath, specifiedIP, localport  );
            if ( tempCertUtil == null ){
                // Prefixes the lookup error with the subject DN of the certificate whose issuer
                // could not be found.
                errorMsg = ((CertUtil)arrayList.get( arrayList.size()-1)).getSubjectDN() + " 인증서의 "+cvu.getErrorMsg();
                errorCode = "Error_0006";
                return null;
            }
            arrayList.add(tempCertUtil);
        }while(!(tempCertUtil.getIssuerDN().equals( tempCertUtil.getSubjectDN() )));

        // chain certificate validation
        if ( !cvu.checkChainCert(arrayList) ){
            // The chain check's own message and code replace the generic Error_0006 used for
            // lookup failures.
            errorMsg = cvu.getErrorMsg();
            errorCode = cvu.getErrorCode();
            return null;
        }
        return arrayList;
    }

    /**
     * 구성된 경로에 대하여 각 인증서간 연계 시 필요한 검증 수행
     * AKI와 SKI의 일치여부와 IssuerDN과 SubjectDN의 일치여부 확인
     * @param  arrayList
     * @return true: 성공, false: 실패
     */
    public boolean checkChainCert( ArrayList arrayList ){
        CertUtil subjectCert = null;
        CertUtil issuerCert = null;
        // Compares each certificate at index i with its issuer at index i+1. A list of three is
        // checked as pairs (0,1) and (1,2); a list of zero or one entries skips the loop and
        // passes.
        for( int i=0; i<arrayList.size()-1; i++ ){
            subjectCert = (CertUtil)arrayList.get(i);
            issuerCert = (CertUtil)arrayList.get(i+1);

            // AKI 확장이 없는 인증서(예: 자체서명 루트)는 AKI 비교를 하지 않는다.
            AuthorityKeyIdentifier aki = subjectCert.getAuthorityKeyIdentifierObject();
            // When the subject has no AKI extension, all three AKI-derived values stay null, so
            // only the DN check at the end of the loop applies.
            GeneralNames gns = aki == null ? null : aki.getIssuer();
            BigInteger serailNumber = aki == null ? null : aki.getIssuerSerialNumber();
            byte[] akiKeyID = aki == null ? null : aki.getKeyID();

            // The issuer's SKI is the value the subject's AKI keyID must match.
            byte[] skiBytes = issuerCert.getSubjectKeyIdentifier();
            SGX500Name issuerCertIssuerX500Name = issuerCert.getIssuer();

            // Arrays.equals treats two nulls as equal, so an AKI without a keyID passes when the
            // issuer also has no SKI.
            if ( aki != null && !Arrays.equals(akiKeyID, skiBytes) ){
                errorMsg = subjectCert.getSubjectDN() + "과" + issuerCert.getSubjectDN() + "의 AKI 키정보가 일치하지 않습니다.";
                errorCode = "Error_00234";
                return false;
            }

            // The AKI's issuer name refers to whoever issued the issuer certificate, so it is
            // compared with issuerCert.getIssuer() and not with issuerCert's subject. The check is
            // skipped unless both names are present.
            if ( gns!=null && issuerCertIssuerX500Name!=null ){
                if ( !isSameName( gns, issuerCertIssuerX500Name )){
                    errorMsg = subjectCert.getSubjectDN() + "과" + issuerCert.getSubjectDN() + "의 AKI Subject와 Issuer가 일치하지 않습니다.";
                    errorCode = "Error_00235";
                    return false;
                }
            }

            BigInteger issuerCertSerialNumber = issuerCert.getSerialNumberBigInteger();
            // The AKI serial number must equal the issuer certificate's own serial number; the
            // check is skipped when either value is absent.
            if( issuerCertSerialNumber!=null && serailNumber!=null ){
                if( !serailNumber.equals(issuerCertSerialNumber) ){
                    errorMsg = subjectCert.getSubjectDN() + "과" + issuerCert.getSubjectDN() + "의 AKI Subject와 Issuer 일련번호가 일치하지 않습니다.";
                    errorCode = "Error_00236";
                    return false;
                }
            }

            // The exact DN string comparison is tried first. Only when it fails is the structural
            // RDN comparison used, which tolerates spacing and case differences in PrintableString
            // values.
            if( !issuerCert.isSubjectDN( subjectCert.getIssuerDN() ) ){
                if( !isSameName( issuerCert.getSubject(), subjectCert.getIssuer() ) ){
                    errorMsg = subjectCert.getSubjectDN() + "의 발급자 명과" + issuerCert.getSubjectDN() + "의 소유자 명이 일치하지 않습니다.";
                    errorCode = "Error_00246";
                    return false;
                }
            }
        }

        // Reached only when every adjacent pair passed all four checks.
        return true;
    }

    /**
     * 두 이름 객체의 내용을 확인하여 동일한지 검사한다.
     * @param gns
     * @param x500Name
     * @return
     */
    public boolean isSameName(GeneralNames gns, SGX500Name x500Name ) {
        Sequence seq = null;
        try {
            // Only the first GeneralName is used, and it is cast directly to a Sequence of RDN
            // sets. Any failure here, such as an empty list or a different name form, counts as
            // not equal.
            seq = (Sequence)gns.getComponents().elementAt(0);
        } catch (Exception e) {
            return false;
        }

        Vector gnsVector = seq.getComponents();
        Vector gnsRDNVector = new Vector();

        // Each element must be a SetOf that parses as an RDN; a parse failure makes the names
        // unequal.
        for( int i=0; i<gnsVector.size(); i++ ){
            try {
                gnsRDNVector.add( new RDN( (SetOf)gnsVector.elementAt(i) ) );
            } catch (Asn1Exception asn1e) {
                return false;
            }
        }

        Vector x500Vector = x500Name.getRDNs();

        // Names with different RDN counts never match, so the loop below can index both vectors by
        // the same position.
        if( gnsRDNVector.size()!=x500Vector.size() ){
            return false;
        }

        // 이름 객체의 내용 비교
        for( int i=0; i<x500Vector.size(); i++ ){
            // RDNs are compared position by position, and only the value of the first attribute in
            // each RDN is examined.
            AttributeTypeAndValue attributeAndValue1 = (AttributeTypeAndValue)((RDN)gnsRDNVector.elementAt(i)).getRDNComponents().elementAt(0);
            AttributeTypeAndValue attributeAndValue2 = (AttributeTypeAndValue)((RDN)x500Vector.elementAt(i)).getRDNComponents().elementAt(0);

            Object asnObj1 = attributeAndValue1.getValueObject();
            Object asnObj2 = attributeAndValue2.getValueObject();

            // The type of the first value decides the comparison. PrintableString values are
            // compared loosely, and the other four string types must match byte for byte with the
            // same type on both sides.
            if( asnObj1 instanceof PrintableString ){
                if( !(asnObj2 instanceof PrintableString) ){
                    return false;
                }

                boolean bSameValue = bComparePrintableStringValue(  (PrintableString)asnObj1, (PrintableString)asnObj2 );

                if( !bSameValue ){
                    return false;
                }
            }else if( asnObj1 instanceof T61String){
                if( !(asnObj2 instanceof T61String) ){
                    return false;
                }

                // T61String values are compared as raw bytes with no normalisation, so any case or
                // spacing difference makes the names unequal.
                boolean bSameValue = KicaUtil.equalsBinData(((T61String)asnObj1).getBytes(), ((T61String)asnObj2).getBytes() );
                if( !bSameValue ){
                    return false;
                }
            }else if( asnObj1 instanceof BMPString ){
                if( !(asnObj2 instanceof BMPString) ){
                    return false;
                }

                boolean bSameValue = KicaUtil.equalsBinData(((BMPString)asnObj1).getBytes(), ((BMPString)asnObj2).getBytes() );
                if( !bSameValue ){
                    return false;
                }
            }else if( asnObj1 instanceof IA5String ){
                if( !(asnObj2 instanceof IA5String) ){
                    return false;
                }

                boolean bSameValue = KicaUtil.equalsBinData(((IA5String)asnObj1).getBytes(), ((IA5String)asnObj2).getBytes() );
                if( !bSameValue ){
                    return false;
                }
            }else if( asnObj1 instanceof UTF8String ){
                if( !(asnObj2 instanceof UTF8String) ){
                    return false;
                }

                boolean bSameValue = KicaUtil.equalsBinData(((UTF8String)asnObj1).getBytes(), ((UTF8String)asnObj2).getBytes() );
                if( !bSameValue ){
                    return false;
                }
            }
        }
        // A value whose type is not one of the five listed string types is not compared, so such a
        // position never causes a mismatch.
        return true;
    }


    /**
     * 이름 객체의 내용을 확인하여 동일한지 검사한다.
     * @param gns
     * @param gns2
     * @return
     */
    public boolean isSameName(GeneralNames gns, GeneralNames gns2 ) {
        // Unlike the SGX500Name overload, this element access and cast are not wrapped in a try,
        // so a missing or non-Sequence first name throws to the caller instead of returning false.
        Sequence seq = (Sequence)gns.getComponents().elementAt(0);
        Vector gnsVector = seq.getComponents();
        Vector gnsRDNVector = new Vector();

        for( int i=0; i<gnsVector.size(); i++ ){
            try {
                gnsRDNVector.add( new RDN( (SetOf)gnsVector.elementAt(i) ) );
            } catch (Asn1Exception asn1e) {
                return false;
            }
        }

        seq = (Sequence)gns2.getComponents().elementAt(0);
        gnsVector = seq.getComponents();
        Vector gnsRDNVector2 = new Vector();

        for( int j=0; j<gnsVector.size(); j++ ){
            try {
                gnsRDNVector2.add( new RDN( (SetOf)gnsVector.elementAt(j) ) );
            } catch (Asn1Exception asn1e) {
                return false;
            }
        }

        // Both names must have been parsed into the same number of RDNs before positions are
        // paired.
        if( gnsRDNVector.size()!=gnsRDNVector2.size() ){
            return false;
        }

        // 이름 객체의 내용 비교
        for( int k=0; k<gnsRDNVector.size(); k++ ){
            // Uses the same per-position, first-attribute, type-dispatched comparison as the other
            // overloads.
            AttributeTypeAndValue attributeAndValue1 = (AttributeTypeAndValue)((RDN)gnsRDNVector.elementAt(k)).getRDNComponents().elementAt(0);
            AttributeTypeAndValue attributeAndValue2 = (AttributeTypeAndValue)((RDN)gnsRDNVector2.elementAt(k)).getRDNComponents().elementAt(0);

            Object asnObj1 = attributeAndValue1.getValueObject();
            Object asnObj2 = attributeAndValue2.getValueObject();

            if( asnObj1 instanceof PrintableString ){
                if( !(asnObj2 instanceof PrintableString) ){
                    return false;
                }

                boolean bSameValue = bComparePrintableStringValue(  (PrintableString)asnObj1, (PrintableString)asnObj2 );

                if( !bSameValue ){
                    return false;
                }
            }else if( asnObj1 instanceof T61String){
                if( !(asnObj2 instanceof T61String) ){
                    return false;
                }

                boolean bSameValue = KicaUtil.equalsBinData(((T61String)asnObj1).getBytes(), ((T61String)asnObj2).getBytes() );
                if( !bSameValue ){
                    return false;
                }
            }else if( asnObj1 instanceof BMPString ){
                if( !(asnObj2 instanceof BMPString) ){
                    return false;
                }

                boolean bSameValue = KicaUtil.equalsBinData(((BMPString)asnObj1).getBytes(), ((BMPString)asnObj2).getBytes() );
                if( !bSameValue ){
                    return false;
                }
            }else if( asnObj1 instanceof IA5String ){
                if( !(asnObj2 instanceof IA5String) ){
                    return false;
                }

                boolean bSameValue = KicaUtil.equalsBinData(((IA5String)asnObj1).getBytes(), ((IA5String)asnObj2).getBytes() );
                if( !bSameValue ){
                    return false;
                }
            }else if( asnObj1 instanceof UTF8String ){
                if( !(asnObj2 instanceof UTF8String) ){
                    return false;
                }

                boolean bSameValue = KicaUtil.equalsBinData(((UTF8String)asnObj1).getBytes(), ((UTF8String)asnObj2).getBytes() );
                if( !bSameValue ){
                    return false;
                }
            }

        }
        return true;
    }


    /**
     * 두 이름 객체의 내용을 확인하여 동일한지 검사한다.
     * @param xname1
     * @param xname2
     * @return
     */

    public boolean isSameName(SGX500Name xname1, SGX500Name xname2) {
        // Compares two parsed names directly, with no GeneralNames unwrapping, so no parse step
        // can fail here.
        Vector vRDNVector1 = xname1.getRDNs();
        Vector vRDNVector2 = xname2.getRDNs();

        if( vRDNVector1.size()!=vRDNVector2.size() ){
            return false;
        }

        // 이름 객체의 내용 비교
        for( int i=0; i<vRDNVector1.size(); i++ ){
            // An RDN with several attributes is still judged only by its first one.
            AttributeTypeAndValue attributeAndValue1 = (AttributeTypeAndValue)((RDN)vRDNVector1.elementAt(i)).getRDNComponents().elementAt(0);
            AttributeTypeAndValue attributeAndValue2 = (AttributeTypeAndValue)((RDN)vRDNVector2.elementAt(i)).getRDNComponents().elementAt(0);

            Object asnObj1 = attributeAndValue1.getValueObject();
            Object asnObj2 = attributeAndValue2.getValueObject();

            if( asnObj1 instanceof PrintableString ){
                if( !(asnObj2 instanceof PrintableString) ){
                    return false;
                }

                boolean bSameValue = bComparePrintableStringValue(  (PrintableString)asnObj1, (PrintableString)asnObj2 );

                if( !bSameValue ){
                    return false;
                }
            }else if( asnObj1 instanceof T61String){
                if( !(asnObj2 instanceof T61String) ){
                    return false;
                }

                boolean bSameValue = KicaUtil.equalsBinData(((T61String)asnObj1).getBytes(), ((T61String)asnObj2).getBytes() );
                if( !bSameValue ){
                    return false;
                }
            }else if( asnObj1 instanceof BMPString ){
                if( !(asnObj2 instanceof BMPString) ){
                    return false;
                }

                boolean bSameValue = KicaUtil.equalsBinData(((BMPString)asnObj1).getBytes(), ((BMPString)asnObj2).getBytes() );
                if( !bSameValue ){
                    return false;
                }
            }else if( asnObj1 instanceof IA5String ){
                if( !(asnObj2 instanceof IA5String) ){
                    return false;
                }

                boolean bSameValue = KicaUtil.equalsBinData(((IA5String)asnObj1).getBytes(), ((IA5String)asnObj2).getBytes() );
                if( !bSameValue ){
                    return false;
                }
            }else if( asnObj1 instanceof UTF8String ){
                if( !(asnObj2 instanceof UTF8String) ){
                    return false;
                }

                boolean bSameValue = KicaUtil.equalsBinData(((UTF8String)asnObj1).getBytes(), ((UTF8String)asnObj2).getBytes() );
                if( !bSameValue ){
                    return false;
                }
            }
        }

        return true;
    }


    /**
     * 두 PrintableString 객체의 내용을 확인하여 동일한지 검사한다.
     * @param ps1
     * @param ps2
     * @return
     */
    public boolean bComparePrintableStringValue( PrintableString ps1, PrintableString ps2 ){

        // Implements a loose PrintableString match by trimming both sides, collapsing runs of
        // spaces and ignoring case.
        String value1 = ps1.getName();
        String value2 = ps2.getName();

        // Trimming first ensures that leading or trailing spaces never survive into the collapsed
        // form.
        value1 = value1.trim();
        value2 = value2.trim();

        String prevString = "";
        StringBuffer sb = new StringBuffer();
        // A space is skipped when the previous kept character was also a space, so any run of
        // spaces becomes one. Only the ' ' character is collapsed; tabs are kept as they are.
        for( int j=0; j<value1.length(); j++ ){
            String temp = String.valueOf(value1.charAt(j));
            if( prevString.equals(" ") && temp.equals(" ") ){
                continue;
            }

            sb.append( temp );
            prevString = temp;
        }
        value1 = sb.toString();

        sb = new StringBuffer();
        prevString = "";
        for( int j=0; j<value2.length(); j++ ){
            String temp = String.valueOf(value2.charAt(j));
            if( prevString.equals(" ") && temp.equals(" ") ){
                continue;
            }

            sb.append( temp );
            prevString = temp;
        }
        value2 = sb.toString();

        // For example, "  Seoul   City " and "SEOUL CITY" both become "Seoul City" after trimming
        // and collapsing, and they are equal after upper-casing.
        if( value1.toUpperCase().equals(value2.toUpperCase()) ){
            return true;
        }
        return false;
    }

    /**
     * 인증서의 발급자 인증서를 캐시, 파일 또는 LDAP에서 읽어옴
     * @param certUtil
     *        경로구성할 인증서
     * @param specifiedIP
     *        특별한 IP로 연결할 필요가 있을 경우
     * @param localport
     *        특별한 포트로 연결할 필요가 있을 경우
     * @return
     *        다음 단계로 경로구성에 사용될 CertUtil
     */
    public CertUtil getIssuerCertUtil( CertUtil certUtil, String fileSavePath, String specifiedIP, int localport ){
        // The cache directory is "ZenveTia" plus a separator, placed under fileSavePath when one
        // is given and otherwise relative to the working directory.
        String certDirName = "ZenveTia" + File.separator;

        if( fileSavePath!=null ){
            certDirName = fileSavePath + File.separator + certDirName;
        }

        // The directory is created on demand so that a certificate fetched from the directory
        // service can later be written into it.
        File f = new File( certDirName );
        if( !f.exists() ){
            f.mkdir();
        }

        LDAPUtil caLdap = null;
        CertUtil cu = null;
        boolean correctFile = true;    // false if the file does not exist

        try {
            // The cache key is the hex digest of the issuer DN string's bytes in the platform
            // default charset. The same key names both the certMap entry and the .der file.
            MDUtil mdutil = new MDUtil();
            mdutil.update( certUtil.getIssuerDN().getBytes() );
            String filename = KicaUtil.toHexString(mdutil.digest());
            mdutil.reset();

            // A key longer than 250 characters skips the map and file lookup and goes straight to
            // the directory service.
            if( filename.length()>250 ){
                throw new FileNotFoundException();
            }

            // checkCertHashMap throws FileNotFoundException when reading or parsing fails, and
            // that is turned into the directory-service fallback below.
            try{
                // 1 Hash Map 에서 인증서를 읽어 존재하면 유효성 체크 수행한다.
                // 2 파일 시스템에서 인증서를 읽어 존재하면 유효성 체크 수행한다.
                cu = checkCertHashMap( certUtil, filename, certDirName );
            } catch(FileNotFoundException e){
                correctFile = false;
            }

            // Re-throwing moves control to the outer FileNotFoundException handler, which performs
            // the directory-service lookup.
            if( !correctFile ){
                throw new FileNotFoundException();
            }

            // check certificate expire!
            if( !cu.checkValidity() ){
                // An expired cached issuer is treated like a missing one, so it is fetched again
                // and the stale copy in the map and file is replaced.
                throw new FileNotFoundException();
            }
        } catch(FileNotFoundException fnfe){
            try {
                // Chooses the connection form: with neither IP nor port (-1), only the
                // certificate's CRL distribution point is used. With an IP and no port, that IP is
                // added. Any other combination, including a port without an IP, passes both
                // values.
                if ( specifiedIP==null && localport==-1 ){
                   caLdap = new LDAPUtil( certUtil.getCrlDP() );
                }else if( specifiedIP!=null && localport==-1 ){
                    caLdap = new LDAPUtil( certUtil.getCrlDP(), specifiedIP );
                }else{
                    caLdap = new LDAPUtil( certUtil.getCrlDP(), specifiedIP, localport );
                }

                String certName = certUtil.getIssuerDN();

                // Collapses runs of spaces in the issuer DN before it is used as the directory
                // lookup name, using the same rule as bComparePrintableStringValue but without
                // trimming.
                String prevString = "";
                StringBuffer sb = new StringBuffer();
                for( int j=0; j<certName.length(); j++ ){
                    String temp = "";
                    try{
                        temp = String.valueOf(certName.charAt(j));
                    }catch(ArrayIndexOutOfBoundsException arrayindex){
                        int k = j;
                        temp = certName.substring(j, k+1);
                    }
                    if( prevString.equals(" ") && temp.equals(" ") ){
                        continue;
                    }

                    sb.append( temp );
                    prevString = temp;
                }
                certName = sb.toString();

                // The bytes returned by the directory service are parsed immediately, so an
                // unparsable answer fails before anything is cached.
                byte[] caCertBytes = caLdap.getCaCertFromDS( certName );
                cu = new CertUtil(caCertBytes);

                MDUtil mdutil = new MDUtil();
                mdutil.update( certUtil.getIssuerDN().getBytes() );
                String filename = KicaUtil.toHexString(mdutil.digest());
                String filepath = certDirName + filename + ".der";

                // Stores the fetched bytes under the same digest key used for lookup, so the next
                // request for this issuer is served from memory or from the file.
                certMap.put(filename, caCertBytes);

                FileUtil.writeBytesToFile( caCertBytes, filepath );
                return cu;

            } catch (Exception e) {
                // Any directory, parsing or file-write failure makes this lookup return null, with
                // the exception text as the message.
                e.printStackTrace();
                errorMsg = e.toString();
                return null;
            }
        } catch ( Exception e ) {
            errorMsg = e.toString();
            return null;
        } finally{
            // Runs on every exit path, including the early returns inside the catch block, so an
            // opened directory connection is always released; errors while disconnecting are
            // ignored.
            if ( caLdap != null ){
                try { caLdap.disconnect(); } catch (Exception e ) {}
                caLdap = null;
            }
        }

        // Reached only when the map or file copy was found and still valid.
        return cu;
    }

    /**
     * NameConstraints 확장 검사용 메소드. 현재는 확장 유무와 관계없이 true를 반환한다.
     * @param cu
     */
    public boolean checkNameConstraints( CertUtil cu ){
        Extension ext = cu.getCertificateExtension("2.5.29.30");
        if( ext == null ){
            return true;
        }

		return true;
    }

    /**
     * PolicyMapping 관련 처리를 위한 메소드. 현재 아무 작업도 하지 않는다.
     */
    public void processPolicyMapping(){

    }

    /**
     * vpt의 1단계 하위 노드를 al에 추가하고, any-policy 노드인 경우 그 하위 노드들도 추가한다.
     * @param al
     *      ValidPolicyNodeSet
     * @param vpt
     */
    public void makeValidPolicyNodeSet( ArrayList al, ValidPolicyTree vpt ){
        // Collects the direct children of vpt. A child whose policy is "any-policy" is followed by
        // its own children, so children [A, any-policy{B, C}] give [A, any-policy, B, C].
        ArrayList firstArrayList = vpt.getSubTreeArrayList();

        for( int i=0; i<firstArrayList.size(); i++ ){
            ValidPolicyTree tempVPT = (ValidPolicyTree)firstArrayList.get(i);
            al.add( firstArrayList.get(i) );

            // Only children whose policy is exactly "any-policy" are expanded, and only one level
            // further down.
            if( tempVPT.getValidPoliey().equals("any-policy") ){
                ArrayList secondArrayList = tempVPT.getSubTreeArrayList();
                for( int j=0; j<secondArrayList.size(); j++ ){
                    al.add( secondArrayList.get(j) );
                }
            }
        }
    }

    /**
     * makeValidPolicyNodeSet 으로 구성된 ValidPolicyNodeSet 정리용 메소드
     * @param al
     *      ValidPolicyNodeSet
     * @param userInitialPolicySet
     *      InitialPolicySet
     */
    public void deleValidPolicyNodeSet( ArrayList al, String[] userInitialPolicySet ){
        Vector vec = new Vector();

        for( int i=0; i<al.size(); i++ ){
            ValidPolicyTree temp = (ValidPolicyTree)al.get(i);

            if( (Arrays.binarySearch(userInitialPolicySet, temp.getValidPoliey())<0) || !temp.getValidPoliey().equals("any-policy") ){
                new Integer(i);
            }
        }

        for( int i=0; i<vec.size(); i++ ){
            al.remove( ((Integer)vec.get(i)).intValue() );
        }
    }

    /**
     *
     * @param vpt
     * @param userInitialPolicySet
     * @param userPolicyNodeSet
     */
    public void arrangeValidPolicyTree( ValidPolicyTree vpt, String[] userInitialPolicySet, ArrayList userPolicyNodeSet ){

        // For each direct child with "any-policy", adds a sibling node for every initial policy
        // that does not already appear among the policies in userPolicyNodeSet.
        ArrayList stringArrayList = changeUserPolicyNodeSetToStringArray( userPolicyNodeSet );
        ArrayList first = vpt.getSubTreeArrayList();
        Vector vec = new Vector();

        // first 가 any-policy 인지 판단
        for( int i=0; i<first.size(); i++ ){
            ValidPolicyTree temp = (ValidPolicyTree)first.get(i);

            // Only "any-policy" children trigger expansion; any other child leaves the tree
            // unchanged.
            if( temp.getValidPoliey().equals("any-policy") ){
                // any-policy 면 트리 확장
                for( int j=0; j<userInitialPolicySet.length; j++ ){
                    // Matching is by exact policy string against the names taken from
                    // userPolicyNodeSet, so a policy already present is never added twice from the
                    // same node set.
                    if( !stringArrayList.contains(userInitialPolicySet[j]) ){
                        String[] exp = new String[1];
                        exp[0] = userInitialPolicySet[j];
                        // The new node's criticality and depth are copied from the first child of
                        // the any-policy node, so that node must have at least one child or an
                        // IndexOutOfBoundsException is thrown.
                        ValidPolicyTree v = new ValidPolicyTree(userInitialPolicySet[j], "empty", getLastCritial(temp), exp, getDepth(temp));
                        vec.add( v );
                    }
                }
            }
        }

        // New nodes are appended only after the scan, so the loop above never visits them. If
        // there are several any-policy children, the same policy can be added once for each of
        // them.
        for( int i=0; i<vec.size(); i++ ){
            first.add( vec.get(i) );
        }
        vpt.setSubTreeArrayList(first);
    }

    /**
     *
     * @param vpt
     * @param userInitialPolicySet
     * @return
     */
    public ValidPolicyTree checkValidTree( ValidPolicyTree vpt, String[] userInitialPolicySet ){
        // Collects the policy names of all grandchildren of vpt and returns vpt if any of them
        // equals an initial policy, or null otherwise. For example, grandchildren {P1, P2} with
        // initial set {P2} return vpt.
        ArrayList temp = new ArrayList();

        ArrayList first = vpt.getSubTreeArrayList();

        for( int i=0; i<first.size(); i++ ){
            ValidPolicyTree v = (ValidPolicyTree)first.get(i);

            for( int j=0; j<(v.getSubTreeArrayList()).size(); j++ ){
                temp.add( ((ValidPolicyTree)v.getSubTreeArrayList().get(j)).getValidPoliey() );
            }
        }

        // 하위 노드 중 InitialPolicySet과 일치하는 정책이 있으면 vpt, 없으면 null 반환
        for( int i=0; i<temp.size(); i++ ){
            // A plain nested scan with exact string equality; the initial set is not required to
            // be sorted here.
            for( int j=0; j<userInitialPolicySet.length; j++ ){
                if( userInitialPolicySet[j].equals((String)temp.get(i)) ){
                    return vpt;
                }
            }
        }
        return null;
    }
    /**
     *
     * @param vpt
     */
    public void deleteValidPolicyTree( ValidPolicyTree vpt ){
        ArrayList first = vpt.getSubTreeArrayList();
        Vector vec = new Vector();

        for( int i=0; i<first.size(); i++ ){
            ArrayList second = ((ValidPolicyTree)first.get(i)).getSubTreeArrayList();

            for( int j=0; j<second.size(); j++ ){
                ValidPolicyTree v = (ValidPolicyTree)second.get(j);

                if( v.getValidPoliey().equals("any-policy") ){
                    vec.add( new Integer(i) );
                }
            }

            for( int k=0; k<vec.size(); k++ ){
                second.remove( ((Integer)vec.get(k)).intValue() );
            }

            ((ValidPolicyTree)first.get(i)).setSubTreeArrayList(second);
        }

        // Re-reads the child list so that the empty-check below sees the result of the first pass.
        first = vpt.getSubTreeArrayList();
        Vector vec2 = new Vector();

        for( int i=0; i<first.size(); i++ ){
            ValidPolicyTree v = (ValidPolicyTree)first.get(i);

            // A child left with no subtree is marked for removal; indices are collected in
            // ascending order.
            if( v.getSubTreeArrayList().size()==0 ){
                vec2.add( new Integer(i) );
            }
        }

        // 앞쪽 인덱스가 밀리지 않도록 뒤에서부터 제거
        for( int i=vec2.size()-1; i>=0; i-- ){
            first.remove( ((Integer)vec2.get(i)).intValue() );
        }
        vpt.setSubTreeArrayList(first);
    }

    /**
     *
     * @param userPolicyNodeSet
     */
    public ArrayList changeUserPolicyNodeSetToStringArray( ArrayList userPolicyNodeSet ){
        // Returns the policy names of the given nodes, in the same order, as a list of strings.
        ArrayList al = new ArrayList();

        for( int i=0; i<userPolicyNodeSet.size(); i++ ){
            ValidPolicyTree temp = (ValidPolicyTree)userPolicyNodeSet.get(i);

            al.add( temp.getValidPoliey() );
        }
        return al;
    }

    /**
     *
     * @param v
     * @return
     */
    public boolean getLastCritial( ValidPolicyTree v ){
        // Takes the value from the first child; a node with no children throws
        // IndexOutOfBoundsException.
        ValidPolicyTree vpt = (ValidPolicyTree)v.getSubTreeArrayList().get(0);
        return vpt.getCriticalityIndicator();
    }
    /**
     *
     * @param v
     * @return
     */
    public int getDepth( ValidPolicyTree v ){
        // Like getLastCritial, this reads from the first child and needs at least one child to be
        // present.
        ValidPolicyTree vpt = (ValidPolicyTree)v.getSubTreeArrayList().get(0);
        return vpt.getDepth();
    }

    /**
     * Verify the authorityKeyIdentifier extensions of the certificate and the CRL match
     * in keyID, issuer name and serial number.
     * @return boolean
     */
    public boolean compareAuthrorityKeyIdentifier( CertUtil cert, CRLUtil crl ){
        // Both the certificate and the CRL must carry an AKI extension, since their fields are
        // read without a null check.
        AuthorityKeyIdentifier aki = cert.getAuthorityKeyIdentifierObject();
        GeneralNames gns = aki.getIssuer();
        BigInteger serialNumber = aki.getIssuerSerialNumber();
        byte[] akiKeyID = aki.getKeyID();

        AuthorityKeyIdentifier aki2 = crl.getAuthorityKeyIdentifierObject();
        GeneralNames gns2 = aki2.getIssuer();
        BigInteger serialNumber2 = aki2.getIssuerSerialNumber();
        byte[] akiKeyID2 = aki2.getKeyID();

        // The serial numbers are compared only when both sides carry one. A mismatch returns false
        // without updating errorMsg or errorCode.
        if ( serialNumber != null && serialNumber2 != null ){
            if ( !serialNumber.equals(serialNumber2) ){
                return false;
            }
        }

        // The keyID must always match, and two absent keyIDs count as equal. This is the only
        // mismatch in this method that records a message and code.
        if ( !Arrays.equals(akiKeyID, akiKeyID2) ){
            errorMsg = cert.getSubjectDN() + "인증서의 AKI필드와 CRL의 AKI필드의 KeyID가 일치하지 않습니다.";
            errorCode = "Error_0080";
            return false;
        }

        // The issuer names are compared only when both AKIs carry one; this uses the GeneralNames
        // overload, which throws if the first name is not a Sequence.
        if ( gns != null && gns2 != null ){
            if ( !isSameName( gns, gns2 ) ){
                return false;
            }
        }

        return true;
    }

    /** 오류메시지를 반환한다.
     * @return
     *      오류메시지
     */
    public String getErrorMsg( String langMode ) {
        CommonLog commonLog = new CommonLog();
        // "1" returns the stored message as recorded, "2" translates errorCode through CommonLog,
        // and any other mode returns a usage hint instead of an error.
        if( langMode.equals("1") ){
            return errorMsg;
        }else if( langMode.equals("2") ){
            return commonLog.convertLogLang(errorCode, langMode);
        }else{
            return "1: Korean, 2: English Error Message return. language mode check.";
        }
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getErrorCode() {
        return errorCode;
    }

    /** Hash Map에 저장된 인증서를 가져와 인증서 객체를 생성해준다.
     * @param certUtil
     * @param certID
     * @param certDirName
     * @return
     * @throws FileNotFoundException
     */
    public CertUtil checkCertHashMap(CertUtil certUtil, String certID, String certDirName) throws FileNotFoundException {

        // certMap is static, so every instance reads and fills the same cache of raw certificate
        // bytes keyed by digest.
        byte[] certData = (byte[]) certMap.get(certID);
        CertUtil cu = null;

        boolean correctFile = true;    // false if the file does not exist

        try {
            // On a cache miss, the .der file named after the key is read from certDirName, which
            // must end with a separator.
            if (certData == null) {
                byte[] certBytes = FileUtil
                        .readBytesFromFileName( certDirName + certID + ".der");

                // Bytes are cached before they are parsed, so an unparsable file still leaves an
                // entry in certMap.
                if (certBytes != null) {
                    certMap.put(certID, certBytes);
                    cu = new CertUtil(certBytes);
                }
            }else{
                cu = new CertUtil(certData);
            }
        } catch (Exception e) {
            // Any read or parse exception is reported to the caller as FileNotFoundException,
            // which getIssuerCertUtil treats as "fetch from the directory service".
            correctFile = false;
        }

        if( !correctFile ){
            throw new FileNotFoundException();
        }

        // Returns null when the file read gave no bytes without throwing.
        return cu;
    }

}
