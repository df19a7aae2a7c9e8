/*
 * Holds fixed test values; its methods ignore their inputs and return or parse constants.
 */
package zenvetia.crypto.util;

public class Sample {

	private int iNumber = 3;
	private String sTestString = "aaa";
	/**
	 * Integer(1) here calls the private method below, not the wrapper class, so oiInteger starts
	 * as null.
	 */
	private Integer oiInteger = Integer(1);

	private Integer Integer(int i) {
		return null;
	}
	
	public String testMethod(int iTestInt, String sTest, String sTest2 , String sTest3, String sTest4, String sTest5)	throws Exception
	{
		String sTestString = "테스트 문자열입니다. 너무 길경우 이렇게 엔터로 넘긴 후 담줄에 계속 해주세요";
		return sTestString;
	}
	
	public void tryCatchFinally() 	throws Exception{

		try {
			int value = 0;

			if (value == 1) return;
			
			if (value == 2) {
				int count = 100;
			} else {
				String sTemp = "100";
				int iTemp2 = Integer.parseInt(sTemp);
			}			

		} catch (NumberFormatException eN) {
			
		} catch (Exception e) {
			try {
				int value = 0;
			} catch (Exception e1) {			

			}
			// Only failures other than NumberFormatException are rethrown; a bad parse is absorbed
			// by the first catch.
			throw e;
		}
	}

}
