package com.ellazo.km.api;

/**
 * "EWS" 키 팩토리 (KMSecretKeyFactory.getInstance("EWS"))
 * 비밀키의 생성 및 충전은 DefaultSecretKeyFactory 와 같다.
 */
class EwsSecretKeyFactory extends DefaultSecretKeyFactory {
}
