/*
 * Holds two MXResource-annotated lists of UserData, the second naming "userDatas" explicitly, and
 * prints or returns fields of the first list's entries.
 */
package com.drasatro.frame.ztest.object.controller;

import com.drasatro.frame.annotations.MXResource;
import com.drasatro.frame.ztest.object.data.UserData;

import java.util.List;

public class Controller {

    @MXResource
    private List<UserData> userDatas;

    @MXResource(value = "userDatas")
    private List<UserData> userDatas2;

    /**
     * Reads indexes 0 and 1, so the list must hold at least two entries or get throws
     * IndexOutOfBoundsException.
     */
    public void say() {
        System.out.println("hello world!" + userDatas.get(0).getUsername());
        System.out.println("hello world!" + userDatas.get(1).getUsername());
        System.out.println("hello world!" + userDatas.get(0).getPassword());
        System.out.println("hello world!" + userDatas.get(1).getPassword());

    }


    public String getHello() {
        return "hello " + userDatas.get(0).getUsername();
    }
}
