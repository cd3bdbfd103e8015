/*
 * Checks that game-data submissions and stage calls turn into gateway reports, and which of them
 * are reported. reported collects one field from every report the gateway logged under a path, in
 * arrival order. The test submits the same role with types 1, 2 and 3, raising the level before
 * the third, and calls gameStage with 3, 2, 3. It then expects one report on each role path, a
 * single gameStage report of 3, and three sdkStage reports.
 */
package com.brinefen.sdk;

import static org.junit.Assert.assertEquals;

import com.brinefen.sdk.imp.middle.data.GameData;
import com.brinefen.sdk.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ReportsTest extends SdkTestCase {

    private List<String> reported(String path, String field) {
        List<String> values = new ArrayList<>();
        for (Map<String, String> r : servers.gateway.reports) {
            if (r.get("path").equals(path)) {
                values.add(r.get(field));
            }
        }
        return values;
    }

    @Test
    public void gameDataAndStagesReachTheGateway() {
        initSdk();
        servers.gateway.addPlayer("+8613800000009", CommonUtils.instance().getPassword("abc123"), "110101199001011234");
        login("13800000009", "abc123");
        GameData data = new GameData();
        data.setRoleId("r9");
        data.setRoleName("侠客");
        data.setServerId("s1");
        data.setServerName("一区");
        data.setRoleCreateTime(1700000000L);
        data.setBattlePoint(1200);
        data.setVipLevel(2);
        data.setRoleLevel(1);
        // By the assertions below, type 1 leads to a createRole report, type 2 to roleLogin and
        // type 3 to roleLevel.
        YoFiSDK.submitGameData(data, 1);
        YoFiSDK.submitGameData(data, 2);
        data.setRoleLevel(2);
        YoFiSDK.submitGameData(data, 3);
        YoFiSDK.gameStage(3);
        YoFiSDK.gameStage(2);
        YoFiSDK.gameStage(3);
        // The roleLevel and gameStage reports are awaited as they arrive asynchronously; the other
        // paths must be in by then.
        await(() -> reported("report/roleLevel", "roleLevel").size() == 1 && reported("report/gameStage", "stage").size() == 1);
        assertEquals("[1200]", reported("report/createRole", "score").toString());
        assertEquals("[r9]", reported("report/roleLogin", "roleId").toString());
        assertEquals("[2]", reported("report/roleLevel", "roleLevel").toString());
        assertEquals("[3]", reported("report/gameStage", "stage").toString());
        // The sdkStage values are not set by this test; they come from the SDK's own init and
        // login.
        assertEquals("[10, 30, 80]", reported("report/sdkStage", "stage").toString());
    }
}
