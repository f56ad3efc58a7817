package auth;

import com.tencentyun.TLSSigAPIv2;

/**
 * Makes a UserSig locally from the app's id and key, when the page supplies none.
 */
public abstract class UserSigGenerator {
    /** Validity of a generated UserSig: seven days, in seconds. */
    public static final long EXPIRE_SECONDS = 7 * 24 * 60 * 60;

    public static String generate(String userId, int appId, String appKey) {
        return new TLSSigAPIv2(appId, appKey).genUserSig(userId, EXPIRE_SECONDS);
    }
}
