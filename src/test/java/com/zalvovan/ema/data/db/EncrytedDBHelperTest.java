/*
 * Fills EncrytedDBHelper with two departments and two employees, then reads them back through the
 * root, child-department, department, search and cn lookups. Departments come from dept with
 * orgType "D". Employees are parsed from JSON by ParseManager.getEmployeeObj, so the test also
 * covers how that parse fills fields such as the games flag.
 */
package com.zalvovan.ema.data.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zalvovan.ema.data.db.model.EmployeeObj;
import com.zalvovan.ema.data.db.model.OrganizationObj;
import com.zalvovan.ema.data.manager.ParseManager;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The organization chart store the organization tab and its search read from. */
@RunWith(RobolectricTestRunner.class)
public class EncrytedDBHelperTest {

    private static OrganizationObj dept(String code, String parentCode, String name) {
        OrganizationObj dept = new OrganizationObj();
        dept.setOrgType("D");
        dept.setOrgDeptCode(code);
        dept.setOrgPDeptCode(parentCode);
        dept.setOrgDeptName(name);
        return dept;
    }

    /**
     * Parses one employee JSON object; keys left out of the JSON are left out of the object.
     */
    private static EmployeeObj user(String json) throws Exception {
        return ParseManager.getEmployeeObj(new JSONObject(json));
    }

    @Test
    public void storesAndFindsOrganizationsAndEmployees() throws Exception {
        EncrytedDBHelper db = new EncrytedDBHelper(RuntimeEnvironment.getApplication());
        // A root department has no parent code (null is stored as "").
        db.addOrganizationList(Arrays.asList(dept("D2", "D1", "Dev"), dept("D1", null, "HQ")));
        db.addEmployeeObjList(Arrays.asList(
                user("{\"orgType\":\"U\",\"orgUserName\":\"Kim\",\"orgUserDeptCode\":\"D2\",\"orgUserCellPhone\":\"010-1234\","
                        + "\"orgUserZalvovanCN\":\"CN3\",\"isZalvovanGames\":1}"),
                user("{\"orgType\":\"U\",\"orgUserName\":\"Lee\",\"orgUserDeptCode\":\"D2\",\"orgUserPhone\":\"02-555\"}")));

        // HQ is the only department without a parent code, so it is the only root.
        assertEquals("HQ", db.getRootOrganization().get(0).getOrgDeptName());
        assertEquals("D2", db.getOrganizationByPDeptCode("D1").get(0).getOrgDeptCode());
        assertEquals(2, db.getEmployeesByDeptCode("D2").size());

        // "555" matches Lee's phone "02-555" but nothing of Kim's, whose number is the cell
        // "010-1234".
        List<EmployeeObj> found = db.searchEmployee("555");
        assertEquals(1, found.size());
        assertEquals("Lee", found.get(0).getUserName());

        EmployeeObj kim = db.getEmployeeByCn("CN3");
        assertEquals("Kim", kim.getUserName());
        // An isZalvovanGames of 1 is read back as "Y".
        assertEquals("Y", kim.getZalvovanGames());
        // Lee's JSON has no isZalvovanGames, and he reads back as "N"; index 1 assumes Lee follows
        // Kim in the department list.
        assertEquals("N", db.getEmployeesByDeptCode("D2").get(1).getZalvovanGames());
        // Unknown cn: an empty object, which callers test with TextUtils.isEmpty(getUserName()).
        assertNull(db.getEmployeeByCn("CN9").getUserName());
    }
}
