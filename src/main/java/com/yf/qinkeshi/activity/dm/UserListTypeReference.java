/*
 * Jackson type token for reading a RetTemplate that wraps a List of User, keeping the generic type
 * at runtime.
 */
package com.yf.qinkeshi.activity.dm;

import com.yf.qinkeshi.domain.User;
import com.yf.qinkeshi.iaparam.RetTemplate;

import java.util.List;

import org.codehaus.jackson.type.TypeReference;

//用户列表
class UserListTypeReference extends TypeReference<RetTemplate<List<User>>> {
	UserListTypeReference(){};
}
