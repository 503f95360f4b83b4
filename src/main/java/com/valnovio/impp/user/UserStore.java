/*
 * Keeps one user's info as JSON in a per-user file under PathConfig.basePath, switched by
 * setUserId. setUserId must run first: it sets the id and file path, then either starts empty info
 * for a new directory or loads the existing file. setPassword then updates the info and rewrites
 * the file, while getPassword reads from memory.
 */
package com.valnovio.impp.user;

import com.valnovio.impp.exception.ImppException;
import com.valnovio.impp.storage.FileUtils;
import com.valnovio.impp.storage.PathConfig;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class UserStore {
    /**
     * 0 means no user is set; the methods that need a path throw until setUserId gives a non-zero
     * id.
     */
    private int userId = 0;
    private String userFile = null;
    private static UserStore instance = null;
    /**
     * Stays null until setUserId runs; setPassword relies on it having been set.
     */
    private JSONObject userInfo = null;

    private UserStore() {
    }

    public static UserStore getInstance() {
        if (instance == null) {
            instance = new UserStore();
        }
        return instance;
    }

    private void saveUserInfo() throws ImppException, IOException {
        if (userId == 0) {
            throw new RuntimeException("还没有获取到用户ID！");
        }

        if (userInfo != null) {
            // The old file is removed before the whole JSON is written back.
            FileUtils.deleteFile(userFile);
            FileUtils.writeText(userFile, userInfo.toString(), true);
        }
    }

    private void loadUserInfo() {
        if (userId == 0) {
            throw new RuntimeException("还没有获取到用户ID！");
        }

        userInfo = null; // an empty file leaves nothing of the previous user's info
        try {
            // The file is read only when ensureFile returns true; otherwise the info ends up as an
            // empty object.
            if (FileUtils.ensureFile(userFile, true)) {
                String info = FileUtils.readText(userFile, true);
                if (info != null && info.length() > 0) {
                    try {
                        userInfo = new JSONObject(info);
                    } catch (JSONException e) {
                        // A corrupt file is replaced by a new empty one, and the info falls back
                        // to an empty object below.
                        e.printStackTrace();
                        //重置存储
                        FileUtils.createFile(userFile);
                    }

                }
            }
        } catch (IOException e) {
            // Read failures are only printed, and the user continues with empty info.
            e.printStackTrace();
        } catch (ImppException e) {
            e.printStackTrace();
        }

        if (userInfo == null) {
            userInfo = new JSONObject();
        }
    }

    //设置一天用户的ID，设置ID的时候，需要加载用户的资料
    public void setUserId(int id) {
        if ( id == 0) {
            throw new RuntimeException("设置的当前用户ID不正确！");
        }

        userId = id;

        // For id 42 the directory is basePath + "42" and the file is basePath + "42/user.bin"; no
        // separator is added between basePath and the id.
        String userRoot = PathConfig.basePath + id;
        userFile = userRoot + "/user.bin";

        File dir = new File(userRoot);
        if (!dir.exists()) {
            //不管怎么样，这个出去都要创建好，不然后续的读取会失败，写入会失败。
            dir.mkdirs();
            //重建用户信息
            userInfo = new JSONObject();
        } else {
            //加载用户信息
            loadUserInfo();
        }
    }

    public void setPassword(String password) {
        try {
            // putOpt with a null password leaves the key unchanged rather than storing null.
            userInfo.putOpt("password", password);

            saveUserInfo();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ImppException e) {
            e.printStackTrace();
        }
    }

    public String getUserDir() {
        if (userId == 0) {
            throw new RuntimeException("还没有获取到用户ID！");
        }

        // A trailing slash is added here, unlike the directory path built in setUserId.
        return PathConfig.basePath + userId + "/";
    }

    public String getPassword() {
        // Before setUserId this returns null; with info loaded but no password saved, optString
        // returns an empty string.
        return userInfo == null ? null : userInfo.optString("password");
    }
}
