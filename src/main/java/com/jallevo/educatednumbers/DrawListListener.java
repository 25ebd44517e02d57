package com.jallevo.educatednumbers;

import java.util.Map;

/** The draw list screen, called back by DrawList's tasks and dialogs. */
public interface DrawListListener {

    void showUserDraw(Map<Integer, String> txtDraws_idDrawsLink, String txtUserDrawMsg, String txtUserDrawID,
                      String userDrawExistsTxt, String txtLoadDrawDataMsgAnchorText, boolean usr_status);

    DrawList.StatsHelper getStatsHelper();

    void setStatsHelper(DrawList.StatsHelper h);

    void loadDraws();
}
