package usersig;

import auth.UserSigGenerator;

/**
 * UserSig for the app's own SDKAPPID and SECRETKEY, which the app sets before use.
 */
public abstract class SignatureUtil {
    public static int SDKAPPID = 0;
    public static String SECRETKEY = "";

    public static String generateUserSig(String userId) {
        return UserSigGenerator.generate(userId, SDKAPPID, SECRETKEY);
    }
}
