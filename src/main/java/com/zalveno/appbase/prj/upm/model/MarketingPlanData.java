/*
 * Parses a marketing-plan response. After ModelBase reads code and description, each object in the
 * "data" array is parsed into a PlanBiz and appended to plans. PlanBiz is a plain Model with its
 * own parseJson, and entries whose parse fails are dropped.
 */
package com.zalveno.appbase.prj.upm.model;

import com.zalveno.appbase.prj.Model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MarketingPlanData extends ModelBase {
    
    /**
     * Never cleared, so a second parseJson call on the same instance appends to the earlier
     * entries.
     */
    List<PlanBiz> plans = new ArrayList<PlanBiz>();

    @Override
    public boolean parseJson(JSONObject js) {
        if (super.parseJson(js)) {
            JSONArray datas = null;
            if (js!= null)
                datas = js.optJSONArray("data");
            // An absent or empty "data" array still counts as success and leaves plans unchanged.
            if (datas == null || datas.length() <= 0)
                return true;
            
            for (int i = 0, count = datas.length(); i < count; ++i) {
                PlanBiz item = new PlanBiz();
                // optJSONObject returns null for a non-object element, and an entry is kept only
                // when PlanBiz.parseJson accepts it; for example, three elements with the second
                // rejected give two plans.
                if (item.parseJson(datas.optJSONObject(i))) {
                    plans.add(item);
                }
            }
            return true;
        }
        return false;
    }

    public static class PlanBiz extends Model {


        private String description;
        private String planBizId;
        private String name;
        private int priority;
        private int type;
        private String logoPath;
        private int price;

        @Override
        public boolean parseJson(JSONObject js) {
            if (super.parseJson(js)) {

                description = js.optString("description", "");
                planBizId = js.optString("planBizId", "");
                name = js.optString("name", "");
                // Missing numbers fall back to -1 and missing strings to empty, so -1 marks an
                // absent priority, type or price.
                priority = js.optInt("priority", -1);
                type = js.optInt("type", -1);
                logoPath = js.optString("logoPath", "");
                price = js.optInt("price", -1);

                return true;
            }
            return false;
        }
    }

}
