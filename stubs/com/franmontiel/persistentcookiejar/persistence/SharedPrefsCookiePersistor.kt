// Stand-in for PersistentCookieJar's SharedPrefsCookiePersistor (not served by Maven Central):
// ApiClient only declares a field of this type, so the class alone is needed.
package com.franmontiel.persistentcookiejar.persistence

class SharedPrefsCookiePersistor
