/*
 * Checks that JsonResponseParser builds response beans from raw JSON text, passing the bean class
 * as both class arguments. One test covers lists of nested records, including a record that omits
 * fields. The other covers a bean whose data object and list items are non-static inner classes.
 */
package com.elrarix.wakepaikehu.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.elrarix.wakepaikehu.activity.rebuild.bean.MyErrorDetailsBean;
import com.elrarix.wakepaikehu.bean.ret.OrderRet;

import org.junit.Test;

public class JsonResponseParserTest {

    private final JsonResponseParser parser = new JsonResponseParser();

    @Test
    public void buildsRetWithNestedLists() throws Throwable {
        // The second allList record has only oid and pingjia. Parsing must still succeed with the
        // other fields left unset.
        OrderRet ret = (OrderRet) parser.parse(OrderRet.class, OrderRet.class,
                "{\"ret\":1,\"msg\":\"ok\",\"no\":1,\"allList\":[{\"oid\":7,\"title\":\"茶馆\",\"payprice\":\"12.50\","
                        + "\"pingjia\":0},{\"oid\":8,\"pingjia\":1}],\"noList\":[{\"oid\":7,\"pingjia\":0}]}");
        assertEquals(1, ret.getRet());
        assertEquals(1, ret.getNo());
        assertEquals(2, ret.getAllList().size());
        assertEquals(7, ret.getAllList().get(0).getOid());
        assertEquals("12.50", ret.getAllList().get(0).getPayprice());
        assertEquals(1, ret.getNoList().size());
    }

    @Test
    public void buildsNonStaticInnerClasses() throws Throwable {
        // The data object and the items of repeat_shop_list belong to non-static inner classes,
        // which need an enclosing instance to be constructed.
        MyErrorDetailsBean bean = (MyErrorDetailsBean) parser.parse(MyErrorDetailsBean.class, MyErrorDetailsBean.class,
                "{\"ret\":1,\"data\":{\"reportid\":\"3\",\"shopname\":\"面馆\",\"error_arr\":[\"电话错误\"],"
                        + "\"repeat_shop_list\":[{\"shopid\":\"9\",\"shopname\":\"面馆二店\"}]}}");
        assertEquals("3", bean.getData().getReportid());
        assertEquals("电话错误", bean.getData().getError_arr().get(0));
        assertEquals("面馆二店", bean.getData().getRepeat_shop_list().get(0).getShopname());
        // logo is absent from the JSON, so the getter must give null rather than the parse
        // failing.
        assertNull(bean.getData().getLogo());
    }
}
