package zenvetia.crypto.util;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

import zenvetia.core.provider.random.Randomizer;

/**
 * 난수 생성을 위한 클래스로서, 시드값을 따로 지정하지 않는 기본 난수 생성 를 제공한다. 
 */
public class RandomUtil{
	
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
