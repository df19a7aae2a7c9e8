/*
 * Checks the final digit of three numeric identifier formats against weighted checksums.
 * reformToNumericData first strips every non-digit, so hyphens or spaces are ignored. Each check
 * rejects null input and any digit count other than the one it expects.
 */
package zenvetia.pkix.opp;

public class RegNoValidator{
	public static boolean checkSSN(String ssn){
		if(ssn == null) 
			return false;
		char[] ssnArray = reformToNumericData(ssn);
		if(ssnArray.length != 13)
			return false;
		
		//주민번호 체크섬 알고리즘
		int i = 0, sum = 0, M = 2;
		// Weights run 2 to 9 and then wrap back to 2, so the twelve digits get 2..9 and then 2..5.
		while(i<12) {
			sum += (ssnArray[i++]-0x30) * M++;
				if(M == 10) M = 2;
		}	
		int R = sum % 11;
		// Maps sum%11 to one digit: 0 gives 1, 1 gives 0, and any other value r gives 11-r (for
		// example 3 gives 8).
		R = 11 - (R == 0 ? 10 : R == 1 ? 11 : R );
 
		return (R != (ssnArray[i] - 0x30) ? false : true );
	}
	
	//사업자 등록번호 체크
	public static boolean checkBizRegNo(String bizNo){
		if(bizNo == null) 
			return false;
		char[] bizNoArray = reformToNumericData(bizNo);
		if(bizNoArray.length != 10)
			return false;
		
		//사업자 등록번호 체크섬 알고리즘
		int i,sum=0,nVerifyNo;
		char[] checkValue = {'1','3','7','1','3','7','1','3','5'};
		for(i=0;i<9;i++)
			sum+=(bizNoArray[i]-0x30) * (checkValue[i]-0x30);
		
		// Adds the tens digit of the ninth digit times five; for example, a ninth digit of 7 adds
		// 35/10 = 3.
		sum+=((bizNoArray[8]-0x30)*5)/10;
		nVerifyNo = (sum % 10 == 0 ? 0 : 10 - sum % 10 );
		return ( nVerifyNo != bizNoArray[i]-0x30 ? false : true );

	}

	//외국인 등록번호 체크
	public static boolean checkFgnRegNo(String fgnNo){
		int i,sum=0,odd=0;
		char[] multipliers = {'2','3','4','5','6','7','8','9','2','3','4','5'};
		if(fgnNo == null) //문자열NULL
			return false;
		char[] FgnNoArray = reformToNumericData(fgnNo);
		if(FgnNoArray.length != 13)
			return false;
		
		// The eighth and ninth digits, read as a two-digit number, must be even.
		odd=(FgnNoArray[7]-0x30)*10+(FgnNoArray[8]-0x30);
		if(odd % 2 !=0) 
			return false;
		if((FgnNoArray[11]!='6')&&(FgnNoArray[11]!='7')&&(FgnNoArray[11]!='8')&&(FgnNoArray[11]!='9'))
			return false;
		sum=0;
		for(i=0;i<12;i++)
			sum+=(FgnNoArray[i]-0x30)*(multipliers[i]-0x30);
		// Reduces the sum to one digit, then adds two modulo ten; for example, sum%11 of 2 gives
		// 9, then 11, then 1.
		sum=11-sum%11;
		
		if (sum>=10)
				sum=sum-10;
		sum=sum+2;
		if(sum>=10)
			sum=sum-10;
					
		if(sum!=FgnNoArray[12]-0x30)
			return false;
		else
			return true;
					
	}

	public static boolean isNumeric(char data){
		return ((data >= 0x30) && (data <= 0x39));
	}

	/**
	 * Compacts the digits to the front of the array and copies only that prefix; input with no
	 * digits yields an empty array, and callers test for null before calling.
	 */
	public static char[] reformToNumericData(String data){
		char[] dataChar = data.toCharArray();
		int i = 0, pos = 0;
		for( i = 0; i < dataChar.length; i++) 
			if (isNumeric(dataChar[i])) dataChar[pos++] = dataChar[i];
		
		char[] reformedData = new char[pos];
		System.arraycopy(dataChar, 0, reformedData, 0, pos);
		return reformedData;
	}
	
}
