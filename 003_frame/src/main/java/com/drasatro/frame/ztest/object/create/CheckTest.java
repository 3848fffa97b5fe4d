/*
 * Declares MXResource-annotated methods that build UserData values; userDatas takes parameters
 * annotated "user1" and "user2", matching the method names.
 */
package com.drasatro.frame.ztest.object.create;

import com.drasatro.frame.annotations.MXResource;
import com.drasatro.frame.ztest.object.data.UserData;

import java.util.ArrayList;
import java.util.List;

public class CheckTest {


    @MXResource
    public UserData user1() {
        UserData userData = new UserData();

        userData.setUsername("testuser");
        userData.setPassword("123456");

        return userData;
    }

    @MXResource
    public UserData user2(UserData user1) {
        UserData userData = new UserData();

        userData.setUsername(user1.getUsername() + "2");
        userData.setPassword(user1.getPassword() + "2");

        return userData;
    }


    @MXResource
    public List<UserData> userDatas(@MXResource(value = "user1") UserData userData1, @MXResource(value = "user2") UserData userData2) {

        // The list keeps parameter order, so index 0 holds userData1 and index 1 userData2.
        List<UserData> userDatas = new ArrayList<UserData>();
        userDatas.add(userData1);
        userDatas.add(userData2);

        return userDatas;
    }
}
