package zenvetia.crypto.x509.tsp;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Iterator;

import zenvetia.core.provider.ZenveTia;
import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.Sequence;
import zenvetia.crypto.pkcs7.ContentInfo;
import zenvetia.crypto.pkcs7.SignedData;
import zenvetia.crypto.pkcs7.Signer;
import zenvetia.crypto.pkcs7.SignerInfo;

/**RFC3161 TimeStampToken 객체
 * <pre>
 * TimeStampToken ::= ContentInfo  -- contentType 1.2.840.113549.1.7.2 (SignedData)
 *                                 -- eContent TSTInfo
 * </pre>
 */

public class TimeStampToken {

	static {
		// 검증에 쓰는 Signer 가 ZenveTia_advance 프로바이더를 찾는다
		ZenveTia.addProvider();
	}

	private SignedData signedData;
	private TSTInfo tstInfo;
	private String errorMsg = null;

	/** DER 인코딩된 ContentInfo 로부터 생성
	 * @param encoded
	 * @throws Asn1Exception
	 */
	public TimeStampToken(byte[] encoded) throws Asn1Exception {
		try {
			ContentInfo ci = new ContentInfo(encoded);
			if(!ci.getContentType().equals("1.2.840.113549.1.7.2"))
				throw new Asn1Exception("TimeStampToken is not SignedData : " + ci.getContentType());
			signedData = new SignedData(ci.getContent().encode());
			// SignedData 의 내용이 TSTInfo
			tstInfo = new TSTInfo(signedData.getSignedMessage());
		} catch(Asn1Exception e) {
			throw e;
		} catch(Exception e) {
			throw new Asn1Exception("TimeStampToken decode fail... " + e);
		}
	}

	/** TimeStampResp 에서 디코딩된 ContentInfo 로부터 생성
	 * @param seq
	 * @throws Asn1Exception
	 */
	public TimeStampToken(Sequence seq) throws Asn1Exception {
		this(seq.encode());
	}

	/** 요청의 nonce 와 messageimprint 가 응답과 같은지 확인
	 * @param tsr
	 * @return
	 */
	public boolean verifyTSP(TimeStampReq tsr) {
		if(tsr.getNonce() == null || tstInfo.getNonce() == null
			|| !new BigInteger(tsr.getNonce()).equals(new BigInteger(tstInfo.getNonce()))) {
			errorMsg = "nonce 값이 요청과 다릅니다.";
			return false;
		}
		if(!Arrays.equals(tsr.getHashedBytes(), tstInfo.getHashedBytes())) {
			errorMsg = "messageimprint 값이 요청과 다릅니다.";
			return false;
		}
		return true;
	}

	/** 포함된 TSA 인증서로 서명과 messageDigest 속성(TSTInfo 의 해쉬값)을 검증
	 * @return
	 */
	public boolean verify() {
		if(signedData.getSignerInfos().isEmpty() || signedData.getCertificates() == null) {
			errorMsg = "타임 스탬프 토큰에 서명자 정보 또는 인증서가 없습니다.";
			return false;
		}
		try {
			for(Iterator it = signedData.getSignerInfos().iterator(); it.hasNext(); ) {
				Signer signer = new Signer((SignerInfo)it.next(), signedData.getCertificates());
				signer.verify(signedData.getSignedMessage());
			}
		} catch(Exception e) {
			errorMsg = "타임 스탬프 토큰 서명 검증을 실패 했습니다. " + e.getMessage();
			return false;
		}
		return true;
	}

	public String getErrorMsg() { return errorMsg; }
	public SignedData getSignedData() { return signedData; }

	public String getGeneralizedTimeString() { return tstInfo.getGeneralizedTimeString(); }
	public String getLocalTimeString() { return tstInfo.getLocalTimeString(); }
	public String getTimeString() { return tstInfo.getTimeString(); }
	public int getSerialNumber() { return tstInfo.getSerialNumber(); }
}
