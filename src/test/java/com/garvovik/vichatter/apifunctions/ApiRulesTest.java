/*
 * Checks how ApiResultParser reads the server's JSON envelope and how ApiParametersBuilder forms a
 * request URL. Each parse call builds a fresh parser, so no state is shared between assertions.
 */
package com.garvovik.vichatter.apifunctions;

import static org.junit.Assert.*;

import com.garvovik.vichatter.VichatterApplicationContext;
import com.garvovik.vichatter.model.users.UserAvatar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApiRulesTest {

    /**
     * The running application is cast to VichatterApplicationContext, so the test application must
     * be of that type.
     */
    private ApiResultParser<UserAvatar> parse(String json) {
        return new ApiResultParser<>((VichatterApplicationContext) RuntimeEnvironment.getApplication(), json);
    }

    @Test
    public void envelopeGivesResultOrErrorCode() {
        ApiResultParser<UserAvatar> ok = parse("{\"result\":{\"big\":\"b.jpg\"},\"error\":{\"code\":0}}");
        assertEquals("b.jpg", ok.getResultObject(UserAvatar.class).getBig());
        assertEquals(0, ok.getErrorCode());

        // Without a result member, getResultObject gives null while the error code is still read.
        ApiResultParser<UserAvatar> failed = parse("{\"error\":{\"code\":213}}");
        assertNull(failed.getResultObject(UserAvatar.class));
        assertEquals(213, failed.getErrorCode());

        // 115 (password needed) still carries its object, but not a list
        ApiResultParser<UserAvatar> password = parse("{\"result\":{\"big\":\"p\"},\"error\":{\"code\":115}}");
        assertEquals("p", password.getResultObject(UserAvatar.class).getBig());
        // Code 115 lets an object through, but getResultList still yields null, so callers cannot
        // count on a list with that code.
        assertNull(parse("{\"result\":[{\"big\":\"p\"}],\"error\":{\"code\":115}}").getResultList(UserAvatar.class));

        // Unparseable text and a result that cannot bind to UserAvatar both end in code 9999 and a
        // null object, not an exception.
        assertEquals(9999, parse("not json").getErrorCode());
        ApiResultParser<UserAvatar> wrongShape = parse("{\"result\":[1,2]}");
        assertNull(wrongShape.getResultObject(UserAvatar.class));
        assertEquals(9999, wrongShape.getErrorCode());
    }

    @Test
    public void listsAndIntegers() {
        List<UserAvatar> list = parse("{\"result\":[{\"big\":\"a\"},{\"big\":\"b\"}]}").getResultList(UserAvatar.class);
        assertEquals(2, list.size());
        assertEquals("b", list.get(1).getBig());
        assertEquals(Integer.valueOf(7), parse("{\"result\":7}").getResultInteger());
    }

    @Test
    public void urlPutsLanguageFirstAndEncodesValues() {
        String url = new ApiParametersBuilder().function("comments.get").addParam("id", "5")
                .addParam("text", "a b&c").addParam("on", true).build().url;
        // The language value may be any word characters, so the check holds under any locale. The
        // other values keep their insertion order and are form-encoded: "a b&c" becomes a+b%26c.
        assertTrue(url, url.matches(".*/comments\\.get/\\?language=\\w*&id=5&text=a\\+b%26c&on=true"));
        assertTrue(new ApiParametersBuilder().function("common.ping").build().url.endsWith("/common.ping/"));
    }
}
