/*
 * No members, so the userdata object parsed in UserDataRet keeps no values.
 */
package com.elrarix.wakepaikehu.bean;

public class UserData {
}
