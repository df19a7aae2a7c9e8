package zenvetia.crypto.util;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPBind;
import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPSearchConstraints;
import netscape.ldap.LDAPSearchResults;

import javax.security.auth.x500.X500Principal;

/**
 * DS 로 부터 인증서 및 CRL을 얻어내기 위한 class<br>
 * CRL의 URI가 주어지면 DS에서 CRL을 가져와 byte[] 형식으로 return<br>
 */
public class LDAPUtil {
	/**
	 * Both the ";binary" option form and the plain attribute name are listed because a directory
	 * may hold certificates under either name. The lookup that collects all values pools them in
	 * this order.
	 */
	static String[] ATTR_NAME_USERCERT = new String[]{"usercertificate;binary", "usercertificate"};
	static String[] ATTR_NAME_CACERT = new String[]{"cacertificate;binary", "cacertificate"};

    ////////////////////////////////////////
    protected LDAPConnection ldapConn  ;          // LDAP Connection

    /**
     * Set only by the URI constructors. The host/port constructor leaves host and dp null and port
     * at 389.
     */
    protected String host             ;          // host
    /**
     * This default is kept when the URI carries no ":port" part.
     */
    protected int    port  = 389      ;          // port
	protected String dp               ;          // distribution point

    /**
     * These type codes select on key usage bits. SIGNCERT needs bit 0 (digitalSignature) and
     * KMCERT needs bit 2 (keyEncipherment).
     */
    protected static final  int KMCERT       = 1        ; // KEY MANAGER의 인증서
    protected static final  int SIGNCERT     = 2        ; // SIGNGATE의 인증서

    private static String bindDN             = "cn=manager,c=kr";  // BIND DN
    private static String bindPasswd         = "<BIND_PASSWORD>";  // BIND Password

    protected String stackTraceMsg ; // Exception Stack message
    protected Debug debug = new Debug() ; // debug message

    public String getStackTraceMsg() {
        return this.stackTraceMsg ;
    }

	public LDAPUtil() {
	}

	/**
	 * LDAPUtil 생성자<br>
	 * 초기화 Method 이며 LDAP 연결까지 Setting<br>
	 * @param crlDP crlDistributionPoint
	 * @throws LDAPException, Exception
	 */
	public LDAPUtil (String crlDP) throws LDAPException,Exception {
		boolean isLdap = crlDP.regionMatches(true,0,"ldap://",0,7);  // protocol check

		if ( ! isLdap ) {
			throw new LDAPException("Be not LDAP Protocol.") ;
		}

        boolean hasPort = true ;

        try {
		    this.host = crlDP.substring(crlDP.indexOf("://")+3, crlDP.lastIndexOf(":"));                           // host
        } catch ( StringIndexOutOfBoundsException sioobe ) {
            // No port was given: the host runs up to the last '/', and the port stays at 389.
            this.host = crlDP.substring(crlDP.indexOf("://")+3, crlDP.lastIndexOf("/")) ;
            hasPort = false ;
        }

        // dp is the text after the last '/'. Anything from a '?' onward is cut off, so
        // "cn=CRL1?certificateRevocationList" gives "cn=CRL1".
        if ( crlDP.substring(crlDP.lastIndexOf("/")+1).lastIndexOf("?") > -1 )
            this.dp   = crlDP.substring(crlDP.lastIndexOf("/")+1 ,crlDP.lastIndexOf("?"));       // dp
        else
            this.dp   = crlDP.substring(crlDP.lastIndexOf("/")+1);

        if ( hasPort ) {
		    // The port is the text between the last ':' and the last '/'. A non-numeric value
		    // throws NumberFormatException before any connect is tried.
		    this.port = Integer.parseInt( crlDP.substring(crlDP.lastIndexOf(":")+1,crlDP.lastIndexOf("/")) ); // port
        }

        try {
            connect(this.host, this.port) ;
        } catch ( Exception e ) {
            // The trace is stored before rethrowing, so a caller that catches can still read it
            // through getStackTraceMsg().
            this.stackTraceMsg = Debug.logException(e) ;
            throw e ;
        }
	}


    /**
     * LDAPUtil 생성자 2.<br>
     * LDAP 서버의 IP 가 바뀔 때 사용<br>
     * @param crlDP crlDistributionPoint
     * @param specifiedIP LDAP서버의 IP
     * @throws LDAPException
     * @throws Exception
     */
    public LDAPUtil (String crlDP, String  specifiedIP) throws LDAPException,Exception {
        boolean isLdap = crlDP.regionMatches(true,0,"ldap://",0,7);  // protocol check

        if ( ! isLdap ) {
            throw new LDAPException("LDAP Protocol 이 아닙니다.") ;
        }

        boolean hasPort = crlDP.lastIndexOf(":") >= crlDP.indexOf("://")+3 ;

        try {
           // The host comes only from specifiedIP. hasPort is true only when crlDP carries a ":port"
           // after the host part; otherwise the port stays at 389.
           this.host = specifiedIP ;
        } catch ( StringIndexOutOfBoundsException sioobe ) {
           this.host = specifiedIP ;
           hasPort = false ;
        }

        if ( crlDP.substring(crlDP.lastIndexOf("/")+1).lastIndexOf("?") > -1 )
            this.dp   = crlDP.substring(crlDP.lastIndexOf("/")+1 ,crlDP.lastIndexOf("?"));       // dp
        else
            this.dp   = crlDP.substring(crlDP.lastIndexOf("/")+1);

        if ( hasPort ) {
            this.port = Integer.parseInt( crlDP.substring(crlDP.lastIndexOf(":")+1,crlDP.lastIndexOf("/")) ); // port
        }

        try {
            connect(this.host, this.port) ;
        } catch ( Exception e ) {
            this.stackTraceMsg = Debug.logException(e) ;
            throw e ;
        }
    }

    /**
     * LDAPUtil 생성자 3.<br>
     * LDAP 서버의 IP 가 바뀔 때 사용<br>
     * @param crlDP crlDistributionPoint
     * @param specifiedIP LDAP서버의 IP
     * @param port LDAP서버의 Port
     * @throws LDAPException
     * @throws Exception
     */
     public LDAPUtil (String crlDP, String  specifiedIP, int port) throws LDAPException,Exception {
         boolean isLdap = crlDP.regionMatches(true,0,"ldap://",0,7);  // protocol check

         if ( ! isLdap ) {
             throw new LDAPException("LDAP Protocol 이 아닙니다.") ;
         }

         try {
            this.host = specifiedIP ;
         } catch ( StringIndexOutOfBoundsException sioobe ) {
            this.host = specifiedIP ;

         }

         if ( crlDP.substring(crlDP.lastIndexOf("/")+1).lastIndexOf("?") > -1 )
             this.dp   = crlDP.substring(crlDP.lastIndexOf("/")+1 ,crlDP.lastIndexOf("?"));       // dp
         else
             this.dp   = crlDP.substring(crlDP.lastIndexOf("/")+1);

         // The explicit port wins. crlDP is used only for the scheme check and for dp.
         this.port = port;
         try {
             connect(this.host, this.port) ;
         } catch ( Exception e ) {
             this.stackTraceMsg = Debug.logException(e) ;
             throw e ;
         }
     }


    /**
     * LDAP 서버의  host 와 port를 생성자의 인자로 받는다.<br>
     * @param host LDAP서버의 ip
     * @param port LDAP서버의 port
     * @throws Exception
     */
    public LDAPUtil (String host, int port) throws Exception {
        // Nothing is parsed here. A null dn passed to the lookup methods stays null because dp is
        // unset.
        try {
            connect(host, port) ;
        } catch (Exception e) {
            this.stackTraceMsg = Debug.logException(e) ;
            throw e ;
        }
    }

	/**
	 * LDAP 연결<br>
	 * LDAP 서버와 연결한다.<br>
	 * @param host host
	 * @param port port
	 * @throws Exception
	 */
	public void connect(String host, int port) throws Exception {
		try {
            LDAPSocket soc = new LDAPSocket();
            this.ldapConn = new LDAPConnection(soc);
            // The timeout is set before connect(), so it bounds this first connection attempt.
            this.ldapConn.setConnectTimeout(30000);
            this.ldapConn.connect(host, port);
		} catch (Exception _e) {
            this.stackTraceMsg = Debug.logException(_e) ;
			throw _e;
		}
	}

	/**
	 * LDAP 연결 종료.
	 * @throws Exception
	 */
	public void disconnect() throws Exception {
		// Does nothing when there is no connection or it is already closed, so repeated calls are
		// harmless.
		if ( this.ldapConn != null && this.ldapConn.isConnected()) {
            try {
                this.ldapConn.disconnect();
            } catch ( LDAPException e ) {
                this.stackTraceMsg = Debug.logException(e) ;
                throw e ;
            }
        }
	}


    /**
     * DS로 부터 사용자 인증서를 얻어내는 method
     * @param dn 사용자 dn
     * @throws LDAPException , Exception
     * @return byte[]
     */
    public byte[] getCertFromDS(String dn) throws Exception {
        // checkDn is ignored; the subject DN is always compared.
        return getCertFromDS(dn, true);
    }

    /**
     * 인증서 DN과 DS의 DN을 비교하여 같을 경우에만 인증서를 가져온다.
     * @param checkDn 사용되지 않음 (DN 비교는 항상 수행)
     */
    public byte[] getCertFromDS(String dn, boolean checkDn) throws Exception {
        // Built before searching, so a malformed dn fails before any LDAP traffic. Entries are
        // compared as X500Principal objects, not as raw strings.
        final X500Principal target = new X500Principal(dn);
        return getCertFromDS(dn, ATTR_NAME_USERCERT, new Validator() {
            public boolean validate(byte[] data) {
                try {
                    if (!target.equals(new X500Principal(new CertUtil(data).getSubjectDN()))) {
                        return false;
                    }
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }
        });
    }

	/**
	 * DS로 부터 사용자 인증서를 얻어내는 method<br>
	 * 인증서의 Key Usage와 type을 비교하여 같은 인증서만 취득
	 * @param dn 사용자 dn
	 * @param type 추출할 인증서 type(KM or SIGN)
	 * @return byte[]
	 * @throws Exception
	 */
	public byte[] getCertFromDS(String dn, final int type) throws Exception {
        final X500Principal target = new X500Principal(dn);
        final int certType = type;
        return getCertFromDS(dn, ATTR_NAME_USERCERT, new Validator() {
            public boolean validate(byte[] data) {
                try {
                    CertUtil cu = new CertUtil(data);
                    if (!target.equals(new X500Principal(cu.getSubjectDN()))) {
                        return false;
                    }
                    boolean[] keyusage = cu.getKeyUsage();
                    // A certificate with both bits set matches either type. Any exception while
                    // reading key usage makes the value a non-match.
                    if (certType == SIGNCERT && keyusage[0]) {
                        return true;
                    }
                    if (certType == KMCERT && keyusage[2]) {
                        return true;
                    }
                    return false;
                } catch (Exception e) {
                    return false;
                }
            }
        });
	}

    public byte[] getCaCertFromDS(String dn) throws Exception {
        final X500Principal target = new X500Principal(dn);
        return getCertFromDS(dn, ATTR_NAME_CACERT, new Validator() {
            public boolean validate(byte[] data) {
                try {
                    if (!target.equals(new X500Principal(new CertUtil(data).getSubjectDN()))) {
                        return false;
                    }
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }
        });
    }

    byte[] getCertFromDS(String dn, String[] attrs, Validator validator) throws Exception {
        // A null dn falls back to the distribution point parsed from the URI. The filter matches
        // any entry, and only the first entry of the subtree search is read.
        if( dn == null ) dn = dp;
        String filter = "(objectclass=*)";
        // With no validator, the first value of the first attribute that has one is returned, or
        // null if none has a value.
        if (validator == null) {  // 검증 없이 첫 번째 값을 반환
            return getLDAPAttributeValue(dn,filter,attrs);
        }
        // Values from every listed attribute are pooled in order, and the first that validates
        // wins.
        List chunks = getLDAPAttributeValues(dn,filter,attrs);
        for (int i = 0; i < chunks.size(); i++) {
            byte[] chunk = (byte[])chunks.get(i);
            if (validator.validate(chunk)) {
                return chunk;
            }
        }
        // Unlike the no-validator path, failing to find a match throws instead of returning null.
        throw new IllegalStateException("Matched certificate don't exist in ldap server. [dn= " + dn + "]");
    }

    public byte[] getCRLFromDS(String dn) throws Exception {
        return getCRLFromDS(dn, null);
    }

    public byte[] getCRLFromDS(String dn, String attr) throws Exception {
        if ( dn == null ) dn = dp ;
        String filter = "(objectclass=*)";
        // A supplied attr is tried before the two standard CRL names. When attr is null, an empty
        // name takes its slot.
        String[] attributes = new String[] {
          (attr != null) ? attr : "" ,
          "certificateRevocationList;binary" ,
          "certificateRevocationList"
        } ;

        return getLDAPAttributeValue(dn,filter,attributes);
    }


    public byte[] getARLFromDS(String dn) throws Exception {
        if ( dn == null ) dn = dp ;
        String filter = "(objectclass=*)";
        String[] attributes = new String[] {
                "authorityrevocationlist;binary"        ,
                "authorityrevocationlist"
        } ;

        return getLDAPAttributeValue(dn,filter,attributes);
    }

	public byte[] getLDAPAttributeValue(String dn, String filter, String[] attrName) throws Exception{
        LDAPEntry findEntry = null;
        try {
            LDAPBind ldapBind = null;
            // Limits: 30000 ms client wait, 30 s server time limit, no alias dereferencing, no
            // result-count limit, referrals not followed, batch size 1, hop limit 5.
            LDAPSearchConstraints cons = new LDAPSearchConstraints(30000, 30, 0, 0, false, 1, ldapBind, 5);
            // Passing null for the attribute list returns all attributes; the wanted names are
            // picked out of the entry afterwards.
            LDAPSearchResults res = ldapConn.search(dn, LDAPConnection.SCOPE_SUB, filter, null, false, cons);

            findEntry = res.next();
            ArrayList results = new ArrayList();
            // Names are tried in array order. The first name with a value returns only that value,
            // and later names and values are ignored.
            for ( int i = 0 ; i < attrName.length; i++ ) {
                if ( attrName.length >= 1 ) {
                    LDAPAttribute anAttr = findEntry.getAttribute(attrName[i]);
                    if ( anAttr != null && anAttr.getByteValues() != null ) {
                        Enumeration enumVals = anAttr.getByteValues();
                        if ( enumVals.hasMoreElements() ) {
                            return (byte[])enumVals.nextElement();
                        }
                    }
                }
            }

        } catch (LDAPException ldape ) {
            this.stackTraceMsg = Debug.logException(ldape) ;
            throw ldape ;
        }

        // Reached when none of the names has a value on the entry.
        return null ;
	}

    public List getLDAPAttributeValues(String dn, String filter, String[] attrName) throws Exception{
        LDAPEntry findEntry = null;
        try {
            LDAPBind ldapBind = null;
            LDAPSearchConstraints cons = new LDAPSearchConstraints(30000, 30, 0, 0, false, 1, ldapBind, 5);
            LDAPSearchResults res = ldapConn.search(dn, LDAPConnection.SCOPE_SUB, filter, null, false, cons);

            findEntry = res.next();
            ArrayList results = new ArrayList();
            for ( int i = 0 ; i < attrName.length; i++ ) {
                // Empty names, such as the placeholder getCRLFromDS inserts for a null attr, are
                // skipped.
                if ( attrName[i].length() >= 1 ) {
                    LDAPAttribute anAttr = findEntry.getAttribute(attrName[i]);
                    if ( anAttr != null && anAttr.getByteValues() != null ) {
                        Enumeration enumVals = anAttr.getByteValues();
                        while (enumVals.hasMoreElements()) {
                            results.add((byte[])enumVals.nextElement());
                        }
                    }
                }
            }

            // Empty when no listed attribute has a value; getCertFromDS then throws.
            return results;

        } catch (LDAPException ldape ) {
            // Only LDAPException is recorded here. Other exceptions propagate without setting
            // stackTraceMsg.
            this.stackTraceMsg = Debug.logException(ldape) ;
            throw ldape ;
        }
    }

    // getters
	public String getCrlDP() { return dp; }
	public String getHost()  { return host; }
	public int    getPort()  { return port; }

    /**
     * Returns true for the value to pick. The implementations here catch their own exceptions and
     * report them as false.
     */
    interface Validator {
        boolean validate(byte[] data);
    }

}
