/*
 * Checks that UserParamsProvider.addUserParams keeps the params it is given and adds userId, the
 * account profile's accountOpenId as text.
 */
package wallpaper;

import static org.junit.Assert.assertEquals;

import com.lzy.okgo.model.HttpParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import account.AccountManager;

@RunWith(RobolectricTestRunner.class)
public class UserParamsProviderTest {

    /** Params a request already holds, such as a weekly page's, get the user id as well. */
    @Test
    public void paramsPassedInGetTheUserId() {
        HttpParams params = new HttpParams();
        params.put("pageNum", 1);
        // Null is passed as the second argument; the returned params must carry both the original
        // pageNum and the new userId.
        HttpParams result = new UserParamsProvider().addUserParams(RuntimeEnvironment.getApplication(), null, params);
        assertEquals(String.valueOf(AccountManager.getInstance().getProfile().accountOpenId), result.urlParamsMap.get("userId"));
        // HttpParams stores URL values as strings, so the int 1 reads back as "1".
        assertEquals("1", result.urlParamsMap.get("pageNum"));
    }
}
