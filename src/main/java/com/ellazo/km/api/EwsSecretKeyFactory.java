package com.ellazo.km.api;

import com.ellazo.km.logging.KMLoggerFactory;
import com.sg.common.logging.Logger;

/**
 * "EWS" 키 팩토리 (KMSecretKeyFactory.getInstance("EWS"))
 * 비밀키의 생성 및 충전은 DefaultSecretKeyFactory 와 같다.
 */
class EwsSecretKeyFactory extends DefaultSecretKeyFactory {
  public static Logger log = KMLoggerFactory.getInstance().getLogger(EwsSecretKeyFactory.class);

  public EwsSecretKeyFactory() {
  }
}
