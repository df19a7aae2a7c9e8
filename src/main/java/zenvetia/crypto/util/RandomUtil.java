package zenvetia.crypto.util;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.util.Random;

import zenvetia.core.provider.ZenveTia;
import zenvetia.core.provider.random.Randomizer;

/**
 * 난수 생성을 위한 클래스로서, 시드값을 따로 지정하지 않는 기본 난수 생성 를 제공한다. 
 */
public class RandomUtil{
	
	private SecureRandom random = null;

	static{
		//프로바이더 등록
		ZenveTia.addProvider();
	}

	/**
	 * 기본 난수 생성기(SecureRandom)를 사용하는 생성자이다.
	 */
	public RandomUtil(){
		random = new SecureRandom();
	}

	/**
	 * ZenveTia_advance 프로바이더의 난수 생성 알고리즘(예: "TPRNG")을 사용하는 생성자이다.
	 *
	 * @param alg 난수 생성 알고리즘 이름
	 * @throws NoSuchAlgorithmException 프로바이더가 없거나 알고리즘을 제공하지 않는 경우
	 */
	public RandomUtil(String alg) throws NoSuchAlgorithmException{
		try{
			random = SecureRandom.getInstance(alg, "ZenveTia_advance");
		}catch(NoSuchProviderException np){
			throw new NoSuchAlgorithmException(alg + ": " + np.getMessage());
		}
	}

	/**
	 * 지정한 크기만큼의 난수를 생성하는 메소드이다.
	 *
	 * @param bytesLength 생성할 난수의 바이트 수
	 */
	public byte[] generate(int bytesLength){
		byte[] rand = new byte[bytesLength];
		random.nextBytes(rand);
		return rand;
	}

	/**
     * 크기가 20바이트인 난수를 생성하는 메소드이다.
     */
	public static byte[] genRand(){
		byte srand[] = null;
		try{
			SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
			srand = new byte[20];
			
			sr.nextBytes(srand);
		}catch(NoSuchAlgorithmException na){
			Random prng = new SecureRandom();

			srand = new byte[20];
			prng.nextBytes(srand);
		}
		return srand;
	}
    
   /**
     * 난수 크기로 지정한 입력 수에 따라 그 크기만큼의 난수를 생성하는 메소드이다.
     *
     * @param1 얼마의 크기로 난수를 생성할 것인지 지정한 변수 
     *                       
     */
	public static byte[] genRand(int bytesLength){
		byte srand[] = null;
		try{
			SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");;	
			
			srand = new byte[bytesLength];
			
			sr.nextBytes(srand);
		}catch(NoSuchAlgorithmException na){
			Random prng = new SecureRandom();

			srand = new byte[bytesLength];
			prng.nextBytes(srand);
		}
		return srand;
	}	  
	 
    protected static int genSeed(){
    	return genSeed(100);	    
    }
    
    // counts scheduler yields while the Randomizer thread runs
    protected static int genSeed(int limit){
	      
      Randomizer randomizer = new Randomizer(limit);
      randomizer.start();
      
      int spins = 0;
      while( randomizer.isAlive() ){
      	spins++;
      	Thread.yield();
      }
      
      return spins;
    }
	
}
