/*
 * Builds int lookup tables that turn enum constants into fixed case numbers, one table per enum.
 * Each table has one slot per constant of its enum, indexed by ordinal(). The static initializer
 * writes 1, 2, 3 and so on into the slots of the constants it names, and every other slot stays 0.
 * Code that switches on these enums can branch on table[constant.ordinal()], so its case labels
 * depend only on the numbers written here, not on the order the constants are declared in. All
 * tables are filled once, top to bottom, during class initialization, and nothing in this class
 * writes them afterwards. Each assignment has its own try, so a constant that cannot be resolved
 * clears only its own label while the rest still fill.
 */
package com.ads.rpc;

// Ordinal lookup tables for switch statements over the service field and result enums.
class EnumSwitchMaps {
    /**
     * This is the only table allocated at its declaration. Field initializers run in text order
     * before the static block, so its slots already exist when the first assignments below run.
     * Its length is values().length, so the ordinal() of any ResponseStatus constant, which runs
     * from 0 to length minus 1, is a valid index.
     */
    static final int[] responseStatusMap = new int[ResponseStatus.values().length];
    /**
     * This is a blank final field. Java requires the static block to assign it exactly once before
     * class initialization completes, and the same holds for every table field declared after it.
     * Removing one of the allocations below is a compile error, not a runtime gap.
     */
    static final int[] formatUtilsMap;
    static final int[] responseStatus2Map;
    static final int[] requestField1Map;
    static final int[] responseStatus3Map;
    static final int[] requestField2Map;
    static final int[] responseStatus4Map;
    static final int[] requestField3Map;
    static final int[] getSharedNotebookByAuthFieldMap;
    static final int[] requestField4Map;
    static final int[] responseStatus5Map;
    static final int[] weatherEntryMap;
    static final int[] responseStatus6Map;
    static final int[] requestField5Map;
    static final int[] responseStatus7Map;
    static final int[] requestField6Map;
    static final int[] responseStatus8Map;
    static final int[] requestField7Map;
    static final int[] responseStatus9Map;
    static final int[] requestField8Map;
    static final int[] responseStatus10Map;
    static final int[] requestField9Map;
    static final int[] responseStatus11Map;
    static final int[] requestField10Map;
    static final int[] responseStatus12Map;
    static final int[] requestField11Map;
    static final int[] responseStatus13Map;
    static final int[] requestField12Map;
    static final int[] responseStatus14Map;
    static final int[] requestField13Map;
    static final int[] responseStatus15Map;
    static final int[] requestField14Map;
    static final int[] responseStatus16Map;
    static final int[] getAdsArgsFieldMap;
    static final int[] getAccountSizeResultFieldMap;
    static final int[] requestField15Map;
    static final int[] responseStatus17Map;
    static final int[] requestField16Map;
    static final int[] responseStatus18Map;
    static final int[] requestField17Map;
    static final int[] getResourceRecognitionResultFieldMap;
    static final int[] requestField18Map;
    static final int[] responseStatus19Map;
    static final int[] requestField19Map;
    static final int[] responseStatus20Map;
    static final int[] requestField20Map;
    static final int[] responseStatus21Map;
    static final int[] requestField21Map;
    static final int[] responseStatus22Map;
    static final int[] requestField22Map;
    static final int[] responseStatus23Map;
    static final int[] requestField23Map;
    static final int[] responseStatus24Map;
    static final int[] requestField24Map;
    static final int[] responseStatus25Map;
    static final int[] requestField25Map;
    static final int[] responseStatus26Map;
    static final int[] requestField26Map;
    static final int[] responseStatus27Map;
    static final int[] requestField27Map;
    static final int[] responseStatus28Map;
    static final int[] requestField28Map;
    static final int[] responseStatus29Map;
    static final int[] requestField29Map;
    static final int[] responseStatus30Map;
    static final int[] requestField30Map;
    static final int[] responseStatus31Map;
    static final int[] requestField31Map;
    static final int[] responseStatus32Map;
    static final int[] requestField32Map;
    static final int[] responseStatus33Map;
    static final int[] requestField33Map;
    static final int[] responseStatus34Map;
    static final int[] requestField34Map;
    static final int[] responseStatus35Map;
    static final int[] requestField35Map;
    static final int[] responseStatus36Map;
    static final int[] requestField36Map;
    static final int[] responseStatus37Map;
    static final int[] getResourceSearchTextArgsFieldMap;
    static final int[] responseStatus38Map;
    static final int[] requestField37Map;
    static final int[] responseStatus39Map;
    static final int[] requestField38Map;
    static final int[] responseStatus40Map;
    static final int[] requestField39Map;
    static final int[] responseStatus41Map;
    static final int[] requestField40Map;
    static final int[] responseStatus42Map;
    static final int[] requestField41Map;
    static final int[] responseStatus43Map;
    static final int[] requestField42Map;
    static final int[] responseStatus44Map;
    static final int[] requestField43Map;
    static final int[] responseStatus45Map;
    static final int[] requestField44Map;
    static final int[] responseStatus46Map;
    static final int[] requestField45Map;
    static final int[] responseStatus47Map;
    static final int[] requestField46Map;
    static final int[] responseStatus48Map;
    static final int[] requestField47Map;
    static final int[] responseStatus49Map;
    static final int[] requestField48Map;
    static final int[] responseStatus50Map;
    static final int[] requestField49Map;
    static final int[] responseStatus51Map;
    static final int[] requestField50Map;
    static final int[] responseStatus52Map;
    static final int[] requestField51Map;
    static final int[] responseStatus53Map;
    static final int[] requestField52Map;
    static final int[] responseStatus54Map;
    static final int[] requestField53Map;
    static final int[] responseStatus55Map;
    static final int[] requestField54Map;
    static final int[] responseStatus56Map;
    static final int[] requestField55Map;
    static final int[] responseStatus57Map;
    static final int[] requestField56Map;
    static final int[] responseStatus58Map;
    static final int[] requestField57Map;
    static final int[] responseStatus59Map;
    static final int[] requestField58Map;
    static final int[] responseStatus60Map;
    static final int[] requestField59Map;
    static final int[] responseStatus61Map;
    static final int[] requestField60Map;
    static final int[] responseStatus62Map;
    static final int[] requestField61Map;
    static final int[] responseStatus63Map;
    static final int[] requestField62Map;
    static final int[] responseStatus64Map;
    static final int[] requestField63Map;
    static final int[] responseStatus65Map;
    static final int[] requestField64Map;
    static final int[] responseStatus66Map;
    static final int[] requestField65Map;
    static final int[] responseStatus67Map;
    static final int[] requestField66Map;
    static final int[] responseStatus68Map;
    static final int[] requestField67Map;
    static final int[] responseStatus69Map;
    static final int[] requestField68Map;
    static final int[] responseStatus70Map;
    static final int[] requestField69Map;
    static final int[] responseStatus71Map;
    static final int[] requestField70Map;

    static {
        // Writes case number 1 into SUCCESS's slot. For example, if SUCCESS is declared first
        // (ordinal 0), responseStatusMap[0] becomes 1, and a switch over
        // responseStatusMap[status.ordinal()] takes its case 1 branch for SUCCESS.
        try {
            responseStatusMap[ResponseStatus.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            // Reading a constant that cannot be resolved throws NoSuchFieldError. Swallowing it
            // leaves this one slot at 0 and lets the remaining assignments and tables fill. Only
            // that Error type is caught, so any other failure, such as one raised while the enum
            // itself initializes, still aborts initialization of this class.
            ;
        }

        // USER_EXCEPTION gets 2. The numbers are literal, so moving this block above the SUCCESS
        // block would not renumber anything.
        try {
            responseStatusMap[ResponseStatus.USER_EXCEPTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatusMap[ResponseStatus.NOT_FOUND_EXCEPTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        // SYSTEM_EXCEPTION is 4 in this table. Tables from responseStatus17Map onward give it 3,
        // so a case number means something only relative to the table it was read from.
        try {
            responseStatusMap[ResponseStatus.SYSTEM_EXCEPTION.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Two slots get labels: GUID is 1 and NOTE_KEY is 2. Any other FormatUtils constant reads
        // 0, which matches no positive case label and so reaches a switch's default path.
        formatUtilsMap = new int[FormatUtils.values().length];

        try {
            formatUtilsMap[FormatUtils.GUID.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            formatUtilsMap[FormatUtils.NOTE_KEY.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        // This table has no SUCCESS entry, so numbering starts at USER_EXCEPTION 1, then
        // NOT_FOUND_EXCEPTION 2 and SYSTEM_EXCEPTION 3. A SUCCESS constant in ResponseStatus2, if
        // there is one, looks up 0.
        responseStatus2Map = new int[ResponseStatus2.values().length];

        try {
            responseStatus2Map[ResponseStatus2.USER_EXCEPTION.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus2Map[ResponseStatus2.NOT_FOUND_EXCEPTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus2Map[ResponseStatus2.SYSTEM_EXCEPTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        // AUTHENTICATION_TOKEN maps to 1 and GUID to 2. Because the index is the ordinal read at
        // run time, reordering RequestField's constants leaves these case numbers unchanged; only
        // editing the literals here changes them.
        requestField1Map = new int[RequestField.values().length];

        try {
            requestField1Map[RequestField.AUTHENTICATION_TOKEN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField1Map[RequestField.GUID.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Uses the same four-way numbering as responseStatusMap, keyed by ResponseStatus3: SUCCESS
        // 1, USER_EXCEPTION 2, NOT_FOUND_EXCEPTION 3, SYSTEM_EXCEPTION 4.
        responseStatus3Map = new int[ResponseStatus3.values().length];

        try {
            responseStatus3Map[ResponseStatus3.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus3Map[ResponseStatus3.USER_EXCEPTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus3Map[ResponseStatus3.NOT_FOUND_EXCEPTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus3Map[ResponseStatus3.SYSTEM_EXCEPTION.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
            ;
        }

        // values() returns a fresh array on every call. Only its length is used here, to give one
        // int slot per RequestField2 constant, then AUTHENTICATION_TOKEN gets 1 and GUID gets 2.
        requestField2Map = new int[RequestField2.values().length];

        try {
            requestField2Map[RequestField2.AUTHENTICATION_TOKEN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField2Map[RequestField2.GUID.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Like responseStatus2Map, this has three labels and no SUCCESS entry: USER_EXCEPTION 1,
        // NOT_FOUND_EXCEPTION 2, SYSTEM_EXCEPTION 3.
        responseStatus4Map = new int[ResponseStatus4.values().length];

        try {
            responseStatus4Map[ResponseStatus4.USER_EXCEPTION.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus4Map[ResponseStatus4.NOT_FOUND_EXCEPTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus4Map[ResponseStatus4.SYSTEM_EXCEPTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        // The second label here goes to PARAMETERS rather than GUID: AUTHENTICATION_TOKEN 1,
        // PARAMETERS 2.
        requestField3Map = new int[RequestField3.values().length];

        try {
            requestField3Map[RequestField3.AUTHENTICATION_TOKEN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField3Map[RequestField3.PARAMETERS.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Numbers GetSharedNotebookByAuthField's outcome constants as SUCCESS 1, USER_EXCEPTION 2,
        // NOT_FOUND_EXCEPTION 3 and SYSTEM_EXCEPTION 4, the same order as responseStatusMap.
        getSharedNotebookByAuthFieldMap = new int[GetSharedNotebookByAuthField.values().length];

        try {
            getSharedNotebookByAuthFieldMap[GetSharedNotebookByAuthField.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            getSharedNotebookByAuthFieldMap[GetSharedNotebookByAuthField.USER_EXCEPTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            getSharedNotebookByAuthFieldMap[GetSharedNotebookByAuthField.NOT_FOUND_EXCEPTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            getSharedNotebookByAuthFieldMap[GetSharedNotebookByAuthField.SYSTEM_EXCEPTION.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Only AUTHENTICATION_TOKEN gets a label (1). Any other RequestField4 constant keeps 0 and
        // falls to a switch's default path, or skips the switch body if there is no default.
        requestField4Map = new int[RequestField4.values().length];

        try {
            requestField4Map[RequestField4.AUTHENTICATION_TOKEN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Numbers SUCCESS 1, USER_EXCEPTION 2, NOT_FOUND_EXCEPTION 3 and SYSTEM_EXCEPTION 4. A
        // constant added to ResponseStatus5 grows this table automatically, but its slot stays 0
        // until an assignment for it is added below.
        responseStatus5Map = new int[ResponseStatus5.values().length];

        try {
            responseStatus5Map[ResponseStatus5.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus5Map[ResponseStatus5.USER_EXCEPTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus5Map[ResponseStatus5.NOT_FOUND_EXCEPTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus5Map[ResponseStatus5.SYSTEM_EXCEPTION.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
            ;
        }

        // The first label goes to SHARE_KEY, not AUTHENTICATION_TOKEN: SHARE_KEY is 1 and
        // AUTHENTICATION_TOKEN is 2. A switch using this table must therefore test 2 for
        // AUTHENTICATION_TOKEN, unlike most request tables here.
        weatherEntryMap = new int[WeatherEntry.values().length];

        try {
            weatherEntryMap[WeatherEntry.SHARE_KEY.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            weatherEntryMap[WeatherEntry.AUTHENTICATION_TOKEN.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        // A four-way outcome table in the early order, where NOT_FOUND_EXCEPTION (3) comes before
        // SYSTEM_EXCEPTION (4).
        responseStatus6Map = new int[ResponseStatus6.values().length];

        try {
            responseStatus6Map[ResponseStatus6.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus6Map[ResponseStatus6.USER_EXCEPTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus6Map[ResponseStatus6.NOT_FOUND_EXCEPTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus6Map[ResponseStatus6.SYSTEM_EXCEPTION.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Numbers AUTHENTICATION_TOKEN 1 and GUID 2. The slot chosen follows each constant's
        // declared position: for example, a GUID declared second lands in slot 1, which then holds
        // 2.
        requestField5Map = new int[RequestField5.values().length];

        try {
            requestField5Map[RequestField5.AUTHENTICATION_TOKEN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField5Map[RequestField5.GUID.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Outcome numbering runs from SUCCESS 1 to SYSTEM_EXCEPTION 4, the same as
        // responseStatus6Map. It is still a separate table because its slots are indexed by
        // ResponseStatus7 ordinals, and two enums' ordinals need not line up.
        responseStatus7Map = new int[ResponseStatus7.values().length];

        try {
            responseStatus7Map[ResponseStatus7.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus7Map[ResponseStatus7.USER_EXCEPTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus7Map[ResponseStatus7.NOT_FOUND_EXCEPTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus7Map[ResponseStatus7.SYSTEM_EXCEPTION.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Has a single label: AUTHENTICATION_TOKEN becomes 1. A one-label table is still
        // values().length long, so indexing by any RequestField6 ordinal stays in bounds.
        requestField6Map = new int[RequestField6.values().length];

        try {
            requestField6Map[RequestField6.AUTHENTICATION_TOKEN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Uses the early four-way order, so a switch reading 3 from this table means
        // NOT_FOUND_EXCEPTION, not SYSTEM_EXCEPTION.
        responseStatus8Map = new int[ResponseStatus8.values().length];

        try {
            responseStatus8Map[ResponseStatus8.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus8Map[ResponseStatus8.USER_EXCEPTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus8Map[ResponseStatus8.NOT_FOUND_EXCEPTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus8Map[ResponseStatus8.SYSTEM_EXCEPTION.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
            ;
        }

        // LINKED_NOTEBOOK takes label 2 after AUTHENTICATION_TOKEN's 1.
        requestField7Map = new int[RequestField7.values().length];

        try {
            requestField7Map[RequestField7.AUTHENTICATION_TOKEN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField7Map[RequestField7.LINKED_NOTEBOOK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Numbers SUCCESS 1, USER_EXCEPTION 2, NOT_FOUND_EXCEPTION 3 and SYSTEM_EXCEPTION 4 for
        // ResponseStatus9, in the early order.
        responseStatus9Map = new int[ResponseStatus9.values().length];

        try {
            responseStatus9Map[ResponseStatus9.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus9Map[ResponseStatus9.USER_EXCEPTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus9Map[ResponseStatus9.NOT_FOUND_EXCEPTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus9Map[ResponseStatus9.SYSTEM_EXCEPTION.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Uses the same two labels as requestField7Map, AUTHENTICATION_TOKEN 1 and LINKED_NOTEBOOK
        // 2, but is indexed by RequestField8 ordinals.
        requestField8Map = new int[RequestField8.values().length];

        try {
            requestField8Map[RequestField8.AUTHENTICATION_TOKEN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField8Map[RequestField8.LINKED_NOTEBOOK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        // An early-order outcome table. Each of its four writes is guarded on its own, so one
        // unresolvable constant costs only its own label and the other three still get 1, 2, 3 or
        // 4.
        responseStatus10Map = new int[ResponseStatus10.values().length];

        try {
            responseStatus10Map[ResponseStatus10.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus10Map[ResponseStatus10.USER_EXCEPTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus10Map[ResponseStatus10.NOT_FOUND_EXCEPTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus10Map[ResponseStatus10.SYSTEM_EXCEPTION.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Numbers AUTHENTICATION_TOKEN 1 and SHARED_NOTEBOOK_IDS 2. Other RequestField9 constants
        // read 0.
        requestField9Map = new int[RequestField9.values().length];

        try {
            requestField9Map[RequestField9.AUTHENTICATION_TOKEN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField9Map[RequestField9.SHARED_NOTEBOOK_IDS.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Four outcomes in the early order, with NOT_FOUND_EXCEPTION 3 and SYSTEM_EXCEPTION 4.
        responseStatus11Map = new int[ResponseStatus11.values().length];

        try {
            responseStatus11Map[ResponseStatus11.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus11Map[ResponseStatus11.USER_EXCEPTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus11Map[ResponseStatus11.NOT_FOUND_EXCEPTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus11Map[ResponseStatus11.SYSTEM_EXCEPTION.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Only AUTHENTICATION_TOKEN gets a label (1). A lookup for any other RequestField10
        // constant returns 0.
        requestField10Map = new int[RequestField10.values().length];

        try {
            requestField10Map[RequestField10.AUTHENTICATION_TOKEN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Numbers SUCCESS to SYSTEM_EXCEPTION as 1 to 4 in the early order, for ResponseStatus12.
        responseStatus12Map = new int[ResponseStatus12.values().length];

        try {
            responseStatus12Map[ResponseStatus12.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus12Map[ResponseStatus12.USER_EXCEPTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus12Map[ResponseStatus12.NOT_FOUND_EXCEPTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus12Map[ResponseStatus12.SYSTEM_EXCEPTION.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Has four labels, each number spelled out: AUTHENTICATION_TOKEN 1, NOTEBOOK_GUID 2,
        // MESSAGE_TEXT 3, RECIPIENTS 4. Reordering these assignment blocks would not change any
        // number; only the literals decide them.
        requestField11Map = new int[RequestField11.values().length];

        try {
            requestField11Map[RequestField11.AUTHENTICATION_TOKEN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField11Map[RequestField11.NOTEBOOK_GUID.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField11Map[RequestField11.MESSAGE_TEXT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField11Map[RequestField11.RECIPIENTS.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
            ;
        }

        // The last table in the block where SYSTEM_EXCEPTION is 4; every later table gives it 2 or
        // 3. Here the order is SUCCESS 1, USER_EXCEPTION 2, NOT_FOUND_EXCEPTION 3,
        // SYSTEM_EXCEPTION 4.
        responseStatus13Map = new int[ResponseStatus13.values().length];

        try {
            responseStatus13Map[ResponseStatus13.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus13Map[ResponseStatus13.USER_EXCEPTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus13Map[ResponseStatus13.NOT_FOUND_EXCEPTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus13Map[ResponseStatus13.SYSTEM_EXCEPTION.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Numbers AUTHENTICATION_TOKEN 1 and SHARED_NOTEBOOK 2.
        requestField12Map = new int[RequestField12.values().length];

        try {
            requestField12Map[RequestField12.AUTHENTICATION_TOKEN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField12Map[RequestField12.SHARED_NOTEBOOK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Has three labels in an order found in no other table: SUCCESS 1, SYSTEM_EXCEPTION 2,
        // NOT_FOUND_EXCEPTION 3. There is no USER_EXCEPTION entry, so that constant, if
        // ResponseStatus14 has it, reads 0.
        responseStatus14Map = new int[ResponseStatus14.values().length];

        try {
            responseStatus14Map[ResponseStatus14.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        // SYSTEM_EXCEPTION is given 2 here, not the 3 or 4 it gets in most tables, so case 2 of a
        // switch over this table handles SYSTEM_EXCEPTION.
        try {
            responseStatus14Map[ResponseStatus14.SYSTEM_EXCEPTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus14Map[ResponseStatus14.NOT_FOUND_EXCEPTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        // No AUTHENTICATION_TOKEN label here: USER_ID is 1 and PUBLIC_URI is 2.
        requestField13Map = new int[RequestField13.values().length];

        try {
            requestField13Map[RequestField13.USER_ID.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField13Map[RequestField13.PUBLIC_URI.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Three outcomes with no NOT_FOUND_EXCEPTION: SUCCESS 1, USER_EXCEPTION 2,
        // SYSTEM_EXCEPTION 3.
        responseStatus15Map = new int[ResponseStatus15.values().length];

        try {
            responseStatus15Map[ResponseStatus15.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus15Map[ResponseStatus15.USER_EXCEPTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus15Map[ResponseStatus15.SYSTEM_EXCEPTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Numbers AUTHENTICATION_TOKEN 1 and AD_PARAMETERS 2.
        requestField14Map = new int[RequestField14.values().length];

        try {
            requestField14Map[RequestField14.AUTHENTICATION_TOKEN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField14Map[RequestField14.AD_PARAMETERS.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Numbers SUCCESS 1, USER_EXCEPTION 2 and SYSTEM_EXCEPTION 3. NOT_FOUND_EXCEPTION has no
        // label in this table.
        responseStatus16Map = new int[ResponseStatus16.values().length];

        try {
            responseStatus16Map[ResponseStatus16.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus16Map[ResponseStatus16.USER_EXCEPTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus16Map[ResponseStatus16.SYSTEM_EXCEPTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Uses the same labels as requestField14Map, AUTHENTICATION_TOKEN 1 and AD_PARAMETERS 2.
        // It is a separate table because it is indexed by GetAdsArgsField ordinals.
        getAdsArgsFieldMap = new int[GetAdsArgsField.values().length];

        try {
            getAdsArgsFieldMap[GetAdsArgsField.AUTHENTICATION_TOKEN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            getAdsArgsFieldMap[GetAdsArgsField.AD_PARAMETERS.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Numbers SUCCESS 1, USER_EXCEPTION 2 and SYSTEM_EXCEPTION 3 for
        // GetAccountSizeResultField, with no NOT_FOUND_EXCEPTION entry.
        getAccountSizeResultFieldMap = new int[GetAccountSizeResultField.values().length];

        try {
            getAccountSizeResultFieldMap[GetAccountSizeResultField.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            getAccountSizeResultFieldMap[GetAccountSizeResultField.USER_EXCEPTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            getAccountSizeResultFieldMap[GetAccountSizeResultField.SYSTEM_EXCEPTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Maps only AUTHENTICATION_TOKEN, to 1.
        requestField15Map = new int[RequestField15.values().length];

        try {
            requestField15Map[RequestField15.AUTHENTICATION_TOKEN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        // The first table with the later order: SUCCESS 1, USER_EXCEPTION 2, SYSTEM_EXCEPTION 3,
        // NOT_FOUND_EXCEPTION 4. A switch reading 3 from this table handles SYSTEM_EXCEPTION,
        // whereas 3 from responseStatus13Map means NOT_FOUND_EXCEPTION.
        responseStatus17Map = new int[ResponseStatus17.values().length];

        try {
            responseStatus17Map[ResponseStatus17.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus17Map[ResponseStatus17.USER_EXCEPTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus17Map[ResponseStatus17.SYSTEM_EXCEPTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus17Map[ResponseStatus17.NOT_FOUND_EXCEPTION.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Numbers AUTHENTICATION_TOKEN 1 and GUID 2 for RequestField16.
        requestField16Map = new int[RequestField16.values().length];

        try {
            requestField16Map[RequestField16.AUTHENTICATION_TOKEN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField16Map[RequestField16.GUID.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Uses the later four-way order, with SYSTEM_EXCEPTION 3 and NOT_FOUND_EXCEPTION 4.
        responseStatus18Map = new int[ResponseStatus18.values().length];

        try {
            responseStatus18Map[ResponseStatus18.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus18Map[ResponseStatus18.USER_EXCEPTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus18Map[ResponseStatus18.SYSTEM_EXCEPTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus18Map[ResponseStatus18.NOT_FOUND_EXCEPTION.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Numbers AUTHENTICATION_TOKEN 1 and GUID 2. Other RequestField17 constants read 0.
        requestField17Map = new int[RequestField17.values().length];

        try {
            requestField17Map[RequestField17.AUTHENTICATION_TOKEN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField17Map[RequestField17.GUID.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Numbers GetResourceRecognitionResultField's outcomes in the later order: SUCCESS 1,
        // USER_EXCEPTION 2, SYSTEM_EXCEPTION 3, NOT_FOUND_EXCEPTION 4.
        getResourceRecognitionResultFieldMap = new int[GetResourceRecognitionResultField.values().length];

        try {
            getResourceRecognitionResultFieldMap[GetResourceRecognitionResultField.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            getResourceRecognitionResultFieldMap[GetResourceRecognitionResultField.USER_EXCEPTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            getResourceRecognitionResultFieldMap[GetResourceRecognitionResultField.SYSTEM_EXCEPTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            getResourceRecognitionResultFieldMap[GetResourceRecognitionResultField.NOT_FOUND_EXCEPTION.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Numbers AUTHENTICATION_TOKEN 1 and GUID 2 for RequestField18.
        requestField18Map = new int[RequestField18.values().length];

        try {
            requestField18Map[RequestField18.AUTHENTICATION_TOKEN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField18Map[RequestField18.GUID.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Uses the later order again, with NOT_FOUND_EXCEPTION as the fourth label and
        // SYSTEM_EXCEPTION as the third.
        responseStatus19Map = new int[ResponseStatus19.values().length];

        try {
            responseStatus19Map[ResponseStatus19.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus19Map[ResponseStatus19.USER_EXCEPTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus19Map[ResponseStatus19.SYSTEM_EXCEPTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus19Map[ResponseStatus19.NOT_FOUND_EXCEPTION.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Has six labels, more than any table above: AUTHENTICATION_TOKEN 1, NOTE_GUID 2,
        // CONTENT_HASH 3, WITH_DATA 4, WITH_RECOGNITION 5, WITH_ALTERNATE_DATA 6. For example, if
        // WITH_DATA is declared fourth (ordinal 3), slot 3 holds 4.
        requestField19Map = new int[RequestField19.values().length];

        try {
            requestField19Map[RequestField19.AUTHENTICATION_TOKEN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField19Map[RequestField19.NOTE_GUID.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField19Map[RequestField19.CONTENT_HASH.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField19Map[RequestField19.WITH_DATA.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField19Map[RequestField19.WITH_RECOGNITION.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField19Map[RequestField19.WITH_ALTERNATE_DATA.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Numbers ResponseStatus20 in the later order: SUCCESS 1, USER_EXCEPTION 2,
        // SYSTEM_EXCEPTION 3, NOT_FOUND_EXCEPTION 4.
        responseStatus20Map = new int[ResponseStatus20.values().length];

        try {
            responseStatus20Map[ResponseStatus20.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus20Map[ResponseStatus20.USER_EXCEPTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus20Map[ResponseStatus20.SYSTEM_EXCEPTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus20Map[ResponseStatus20.NOT_FOUND_EXCEPTION.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Numbers AUTHENTICATION_TOKEN 1 and GUID 2.
        requestField20Map = new int[RequestField20.values().length];

        try {
            requestField20Map[RequestField20.AUTHENTICATION_TOKEN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField20Map[RequestField20.GUID.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Uses the later order. A caller must never look up null: calling ordinal() on a null
        // reference throws NullPointerException before any slot of this table is read.
        responseStatus21Map = new int[ResponseStatus21.values().length];

        try {
            responseStatus21Map[ResponseStatus21.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus21Map[ResponseStatus21.USER_EXCEPTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus21Map[ResponseStatus21.SYSTEM_EXCEPTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus21Map[ResponseStatus21.NOT_FOUND_EXCEPTION.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
            ;
        }

        // RESOURCE takes label 2 after AUTHENTICATION_TOKEN's 1.
        requestField21Map = new int[RequestField21.values().length];

        try {
            requestField21Map[RequestField21.AUTHENTICATION_TOKEN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField21Map[RequestField21.RESOURCE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Numbers SUCCESS 1, USER_EXCEPTION 2, SYSTEM_EXCEPTION 3 and NOT_FOUND_EXCEPTION 4, the
        // later order.
        responseStatus22Map = new int[ResponseStatus22.values().length];

        try {
            responseStatus22Map[ResponseStatus22.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus22Map[ResponseStatus22.USER_EXCEPTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus22Map[ResponseStatus22.SYSTEM_EXCEPTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus22Map[ResponseStatus22.NOT_FOUND_EXCEPTION.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Has three labels: AUTHENTICATION_TOKEN 1, GUID 2, KEY 3.
        requestField22Map = new int[RequestField22.values().length];

        try {
            requestField22Map[RequestField22.AUTHENTICATION_TOKEN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField22Map[RequestField22.GUID.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField22Map[RequestField22.KEY.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Uses the later four-way outcome order for ResponseStatus23.
        responseStatus23Map = new int[ResponseStatus23.values().length];

        try {
            responseStatus23Map[ResponseStatus23.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus23Map[ResponseStatus23.USER_EXCEPTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus23Map[ResponseStatus23.SYSTEM_EXCEPTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus23Map[ResponseStatus23.NOT_FOUND_EXCEPTION.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Has four labels: AUTHENTICATION_TOKEN 1, GUID 2, KEY 3, VALUE 4. A constant left out of
        // this list reads 0, which no positive case label matches.
        requestField23Map = new int[RequestField23.values().length];

        try {
            requestField23Map[RequestField23.AUTHENTICATION_TOKEN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField23Map[RequestField23.GUID.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField23Map[RequestField23.KEY.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField23Map[RequestField23.VALUE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Numbers ResponseStatus24 in the later order, with SYSTEM_EXCEPTION 3 and
        // NOT_FOUND_EXCEPTION 4.
        responseStatus24Map = new int[ResponseStatus24.values().length];

        try {
            responseStatus24Map[ResponseStatus24.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus24Map[ResponseStatus24.USER_EXCEPTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus24Map[ResponseStatus24.SYSTEM_EXCEPTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus24Map[ResponseStatus24.NOT_FOUND_EXCEPTION.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Numbers AUTHENTICATION_TOKEN 1, GUID 2 and KEY 3, the same shape as requestField22Map
        // but over RequestField24.
        requestField24Map = new int[RequestField24.values().length];

        try {
            requestField24Map[RequestField24.AUTHENTICATION_TOKEN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField24Map[RequestField24.GUID.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField24Map[RequestField24.KEY.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Uses the later outcome order: SUCCESS 1 through NOT_FOUND_EXCEPTION 4.
        responseStatus25Map = new int[ResponseStatus25.values().length];

        try {
            responseStatus25Map[ResponseStatus25.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus25Map[ResponseStatus25.USER_EXCEPTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus25Map[ResponseStatus25.SYSTEM_EXCEPTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus25Map[ResponseStatus25.NOT_FOUND_EXCEPTION.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Numbers AUTHENTICATION_TOKEN 1 and GUID 2.
        requestField25Map = new int[RequestField25.values().length];

        try {
            requestField25Map[RequestField25.AUTHENTICATION_TOKEN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField25Map[RequestField25.GUID.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Uses the later four-way order for ResponseStatus26.
        responseStatus26Map = new int[ResponseStatus26.values().length];

        try {
            responseStatus26Map[ResponseStatus26.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus26Map[ResponseStatus26.USER_EXCEPTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus26Map[ResponseStatus26.SYSTEM_EXCEPTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus26Map[ResponseStatus26.NOT_FOUND_EXCEPTION.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Has six labels: AUTHENTICATION_TOKEN 1, GUID 2, WITH_DATA 3, WITH_RECOGNITION 4,
        // WITH_ATTRIBUTES 5, WITH_ALTERNATE_DATA 6. WITH_DATA gets 3 here but 4 in
        // requestField19Map, because each table numbers its own constants from 1.
        requestField26Map = new int[RequestField26.values().length];

        try {
            requestField26Map[RequestField26.AUTHENTICATION_TOKEN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField26Map[RequestField26.GUID.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField26Map[RequestField26.WITH_DATA.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField26Map[RequestField26.WITH_RECOGNITION.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField26Map[RequestField26.WITH_ATTRIBUTES.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField26Map[RequestField26.WITH_ALTERNATE_DATA.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Numbers ResponseStatus27 in the later order: SUCCESS 1, USER_EXCEPTION 2,
        // SYSTEM_EXCEPTION 3, NOT_FOUND_EXCEPTION 4.
        responseStatus27Map = new int[ResponseStatus27.values().length];

        try {
            responseStatus27Map[ResponseStatus27.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus27Map[ResponseStatus27.USER_EXCEPTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus27Map[ResponseStatus27.SYSTEM_EXCEPTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus27Map[ResponseStatus27.NOT_FOUND_EXCEPTION.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Has six labels: AUTHENTICATION_TOKEN 1, NOTE_GUID 2, UPDATE_SEQUENCE_NUM 3,
        // WITH_RESOURCES_DATA 4, WITH_RESOURCES_RECOGNITION 5, WITH_RESOURCES_ALTERNATE_DATA 6.
        requestField27Map = new int[RequestField27.values().length];

        try {
            requestField27Map[RequestField27.AUTHENTICATION_TOKEN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField27Map[RequestField27.NOTE_GUID.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField27Map[RequestField27.UPDATE_SEQUENCE_NUM.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField27Map[RequestField27.WITH_RESOURCES_DATA.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField27Map[RequestField27.WITH_RESOURCES_RECOGNITION.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField27Map[RequestField27.WITH_RESOURCES_ALTERNATE_DATA.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Uses the later outcome order for ResponseStatus28.
        responseStatus28Map = new int[ResponseStatus28.values().length];

        try {
            responseStatus28Map[ResponseStatus28.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus28Map[ResponseStatus28.USER_EXCEPTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus28Map[ResponseStatus28.SYSTEM_EXCEPTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus28Map[ResponseStatus28.NOT_FOUND_EXCEPTION.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Numbers AUTHENTICATION_TOKEN 1 and NOTE_GUID 2.
        requestField28Map = new int[RequestField28.values().length];

        try {
            requestField28Map[RequestField28.AUTHENTICATION_TOKEN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField28Map[RequestField28.NOTE_GUID.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Uses the later four-way order, with NOT_FOUND_EXCEPTION last at 4.
        responseStatus29Map = new int[ResponseStatus29.values().length];

        try {
            responseStatus29Map[ResponseStatus29.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus29Map[ResponseStatus29.USER_EXCEPTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus29Map[ResponseStatus29.SYSTEM_EXCEPTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus29Map[ResponseStatus29.NOT_FOUND_EXCEPTION.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Numbers AUTHENTICATION_TOKEN 1, NOTE_GUID 2 and TO_NOTEBOOK_GUID 3.
        requestField29Map = new int[RequestField29.values().length];

        try {
            requestField29Map[RequestField29.AUTHENTICATION_TOKEN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField29Map[RequestField29.NOTE_GUID.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField29Map[RequestField29.TO_NOTEBOOK_GUID.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Has three outcome labels and no NOT_FOUND_EXCEPTION entry: SUCCESS 1, USER_EXCEPTION 2,
        // SYSTEM_EXCEPTION 3.
        responseStatus30Map = new int[ResponseStatus30.values().length];

        try {
            responseStatus30Map[ResponseStatus30.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus30Map[ResponseStatus30.USER_EXCEPTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus30Map[ResponseStatus30.SYSTEM_EXCEPTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Labels only AUTHENTICATION_TOKEN, as 1.
        requestField30Map = new int[RequestField30.values().length];

        try {
            requestField30Map[RequestField30.AUTHENTICATION_TOKEN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Uses the later four-way order for ResponseStatus31.
        responseStatus31Map = new int[ResponseStatus31.values().length];

        try {
            responseStatus31Map[ResponseStatus31.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus31Map[ResponseStatus31.USER_EXCEPTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus31Map[ResponseStatus31.SYSTEM_EXCEPTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus31Map[ResponseStatus31.NOT_FOUND_EXCEPTION.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Numbers AUTHENTICATION_TOKEN 1 and NOTE_GUIDS 2.
        requestField31Map = new int[RequestField31.values().length];

        try {
            requestField31Map[RequestField31.AUTHENTICATION_TOKEN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField31Map[RequestField31.NOTE_GUIDS.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Numbers SUCCESS 1, USER_EXCEPTION 2, SYSTEM_EXCEPTION 3 and NOT_FOUND_EXCEPTION 4.
        responseStatus32Map = new int[ResponseStatus32.values().length];

        try {
            responseStatus32Map[ResponseStatus32.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus32Map[ResponseStatus32.USER_EXCEPTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus32Map[ResponseStatus32.SYSTEM_EXCEPTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus32Map[ResponseStatus32.NOT_FOUND_EXCEPTION.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Numbers AUTHENTICATION_TOKEN 1 and GUID 2 for RequestField32.
        requestField32Map = new int[RequestField32.values().length];

        try {
            requestField32Map[RequestField32.AUTHENTICATION_TOKEN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField32Map[RequestField32.GUID.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Uses the later outcome order. The JVM runs this static block once, under the class
        // initialization lock, so a thread that can use the class sees these tables fully written.
        responseStatus33Map = new int[ResponseStatus33.values().length];

        try {
            responseStatus33Map[ResponseStatus33.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus33Map[ResponseStatus33.USER_EXCEPTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus33Map[ResponseStatus33.SYSTEM_EXCEPTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus33Map[ResponseStatus33.NOT_FOUND_EXCEPTION.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Numbers AUTHENTICATION_TOKEN 1 and GUID 2.
        requestField33Map = new int[RequestField33.values().length];

        try {
            requestField33Map[RequestField33.AUTHENTICATION_TOKEN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField33Map[RequestField33.GUID.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Uses the later four-way order for ResponseStatus34.
        responseStatus34Map = new int[ResponseStatus34.values().length];

        try {
            responseStatus34Map[ResponseStatus34.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus34Map[ResponseStatus34.USER_EXCEPTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus34Map[ResponseStatus34.SYSTEM_EXCEPTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus34Map[ResponseStatus34.NOT_FOUND_EXCEPTION.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
            ;
        }

        // NOTE takes label 2 after AUTHENTICATION_TOKEN's 1.
        requestField34Map = new int[RequestField34.values().length];

        try {
            requestField34Map[RequestField34.AUTHENTICATION_TOKEN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField34Map[RequestField34.NOTE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Numbers SUCCESS 1, USER_EXCEPTION 2, SYSTEM_EXCEPTION 3 and NOT_FOUND_EXCEPTION 4.
        responseStatus35Map = new int[ResponseStatus35.values().length];

        try {
            responseStatus35Map[ResponseStatus35.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus35Map[ResponseStatus35.USER_EXCEPTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus35Map[ResponseStatus35.SYSTEM_EXCEPTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus35Map[ResponseStatus35.NOT_FOUND_EXCEPTION.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Uses the same two labels as requestField34Map, AUTHENTICATION_TOKEN 1 and NOTE 2, keyed
        // by RequestField35.
        requestField35Map = new int[RequestField35.values().length];

        try {
            requestField35Map[RequestField35.AUTHENTICATION_TOKEN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField35Map[RequestField35.NOTE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Uses the later outcome order for ResponseStatus36.
        responseStatus36Map = new int[ResponseStatus36.values().length];

        try {
            responseStatus36Map[ResponseStatus36.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus36Map[ResponseStatus36.USER_EXCEPTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus36Map[ResponseStatus36.SYSTEM_EXCEPTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus36Map[ResponseStatus36.NOT_FOUND_EXCEPTION.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Numbers AUTHENTICATION_TOKEN 1 and GUID 2.
        requestField36Map = new int[RequestField36.values().length];

        try {
            requestField36Map[RequestField36.AUTHENTICATION_TOKEN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField36Map[RequestField36.GUID.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Uses the later four-way order, with SYSTEM_EXCEPTION 3 and NOT_FOUND_EXCEPTION 4.
        responseStatus37Map = new int[ResponseStatus37.values().length];

        try {
            responseStatus37Map[ResponseStatus37.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus37Map[ResponseStatus37.USER_EXCEPTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus37Map[ResponseStatus37.SYSTEM_EXCEPTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus37Map[ResponseStatus37.NOT_FOUND_EXCEPTION.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Numbers AUTHENTICATION_TOKEN 1 and GUID 2, indexed by GetResourceSearchTextArgsField
        // ordinals.
        getResourceSearchTextArgsFieldMap = new int[GetResourceSearchTextArgsField.values().length];

        try {
            getResourceSearchTextArgsFieldMap[GetResourceSearchTextArgsField.AUTHENTICATION_TOKEN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            getResourceSearchTextArgsFieldMap[GetResourceSearchTextArgsField.GUID.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Uses the later outcome order for ResponseStatus38.
        responseStatus38Map = new int[ResponseStatus38.values().length];

        try {
            responseStatus38Map[ResponseStatus38.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus38Map[ResponseStatus38.USER_EXCEPTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus38Map[ResponseStatus38.SYSTEM_EXCEPTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus38Map[ResponseStatus38.NOT_FOUND_EXCEPTION.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Has four labels: AUTHENTICATION_TOKEN 1, GUID 2, NOTE_ONLY 3, TOKENIZE_FOR_INDEXING 4.
        requestField37Map = new int[RequestField37.values().length];

        try {
            requestField37Map[RequestField37.AUTHENTICATION_TOKEN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField37Map[RequestField37.GUID.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField37Map[RequestField37.NOTE_ONLY.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField37Map[RequestField37.TOKENIZE_FOR_INDEXING.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Numbers SUCCESS 1, USER_EXCEPTION 2, SYSTEM_EXCEPTION 3 and NOT_FOUND_EXCEPTION 4.
        responseStatus39Map = new int[ResponseStatus39.values().length];

        try {
            responseStatus39Map[ResponseStatus39.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus39Map[ResponseStatus39.USER_EXCEPTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus39Map[ResponseStatus39.SYSTEM_EXCEPTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus39Map[ResponseStatus39.NOT_FOUND_EXCEPTION.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Numbers AUTHENTICATION_TOKEN 1 and GUID 2.
        requestField38Map = new int[RequestField38.values().length];

        try {
            requestField38Map[RequestField38.AUTHENTICATION_TOKEN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField38Map[RequestField38.GUID.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Uses the later four-way order for ResponseStatus40.
        responseStatus40Map = new int[ResponseStatus40.values().length];

        try {
            responseStatus40Map[ResponseStatus40.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus40Map[ResponseStatus40.USER_EXCEPTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus40Map[ResponseStatus40.SYSTEM_EXCEPTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus40Map[ResponseStatus40.NOT_FOUND_EXCEPTION.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Numbers AUTHENTICATION_TOKEN 1, GUID 2 and KEY 3.
        requestField39Map = new int[RequestField39.values().length];

        try {
            requestField39Map[RequestField39.AUTHENTICATION_TOKEN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField39Map[RequestField39.GUID.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField39Map[RequestField39.KEY.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Uses the later outcome order. Changing any number here also requires changing the
        // matching case label in whatever switch reads this table, or that switch will route the
        // constant to another branch.
        responseStatus41Map = new int[ResponseStatus41.values().length];

        try {
            responseStatus41Map[ResponseStatus41.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus41Map[ResponseStatus41.USER_EXCEPTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus41Map[ResponseStatus41.SYSTEM_EXCEPTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus41Map[ResponseStatus41.NOT_FOUND_EXCEPTION.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Has four labels: AUTHENTICATION_TOKEN 1, GUID 2, KEY 3, VALUE 4, matching
        // requestField23Map's layout over RequestField40.
        requestField40Map = new int[RequestField40.values().length];

        try {
            requestField40Map[RequestField40.AUTHENTICATION_TOKEN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField40Map[RequestField40.GUID.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField40Map[RequestField40.KEY.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField40Map[RequestField40.VALUE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Numbers ResponseStatus42 in the later order: SUCCESS 1 through NOT_FOUND_EXCEPTION 4.
        responseStatus42Map = new int[ResponseStatus42.values().length];

        try {
            responseStatus42Map[ResponseStatus42.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus42Map[ResponseStatus42.USER_EXCEPTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus42Map[ResponseStatus42.SYSTEM_EXCEPTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus42Map[ResponseStatus42.NOT_FOUND_EXCEPTION.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Numbers AUTHENTICATION_TOKEN 1, GUID 2 and KEY 3.
        requestField41Map = new int[RequestField41.values().length];

        try {
            requestField41Map[RequestField41.AUTHENTICATION_TOKEN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField41Map[RequestField41.GUID.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField41Map[RequestField41.KEY.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Uses the later four-way order for ResponseStatus43.
        responseStatus43Map = new int[ResponseStatus43.values().length];

        try {
            responseStatus43Map[ResponseStatus43.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus43Map[ResponseStatus43.USER_EXCEPTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus43Map[ResponseStatus43.SYSTEM_EXCEPTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus43Map[ResponseStatus43.NOT_FOUND_EXCEPTION.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Numbers AUTHENTICATION_TOKEN 1 and GUID 2.
        requestField42Map = new int[RequestField42.values().length];

        try {
            requestField42Map[RequestField42.AUTHENTICATION_TOKEN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField42Map[RequestField42.GUID.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Numbers SUCCESS 1, USER_EXCEPTION 2, SYSTEM_EXCEPTION 3 and NOT_FOUND_EXCEPTION 4.
        responseStatus44Map = new int[ResponseStatus44.values().length];

        try {
            responseStatus44Map[ResponseStatus44.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus44Map[ResponseStatus44.USER_EXCEPTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus44Map[ResponseStatus44.SYSTEM_EXCEPTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus44Map[ResponseStatus44.NOT_FOUND_EXCEPTION.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Has six labels: AUTHENTICATION_TOKEN 1, GUID 2, WITH_CONTENT 3, WITH_RESOURCES_DATA 4,
        // WITH_RESOURCES_RECOGNITION 5, WITH_RESOURCES_ALTERNATE_DATA 6.
        requestField43Map = new int[RequestField43.values().length];

        try {
            requestField43Map[RequestField43.AUTHENTICATION_TOKEN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField43Map[RequestField43.GUID.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField43Map[RequestField43.WITH_CONTENT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField43Map[RequestField43.WITH_RESOURCES_DATA.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField43Map[RequestField43.WITH_RESOURCES_RECOGNITION.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField43Map[RequestField43.WITH_RESOURCES_ALTERNATE_DATA.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Uses the later outcome order for ResponseStatus45.
        responseStatus45Map = new int[ResponseStatus45.values().length];

        try {
            responseStatus45Map[ResponseStatus45.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus45Map[ResponseStatus45.USER_EXCEPTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus45Map[ResponseStatus45.SYSTEM_EXCEPTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus45Map[ResponseStatus45.NOT_FOUND_EXCEPTION.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Numbers AUTHENTICATION_TOKEN 1, FILTER 2 and WITH_TRASH 3.
        requestField44Map = new int[RequestField44.values().length];

        try {
            requestField44Map[RequestField44.AUTHENTICATION_TOKEN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField44Map[RequestField44.FILTER.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField44Map[RequestField44.WITH_TRASH.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Uses the later four-way order, with SYSTEM_EXCEPTION 3 and NOT_FOUND_EXCEPTION 4.
        responseStatus46Map = new int[ResponseStatus46.values().length];

        try {
            responseStatus46Map[ResponseStatus46.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus46Map[ResponseStatus46.USER_EXCEPTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus46Map[ResponseStatus46.SYSTEM_EXCEPTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus46Map[ResponseStatus46.NOT_FOUND_EXCEPTION.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Has five labels: AUTHENTICATION_TOKEN 1, FILTER 2, OFFSET 3, MAX_NOTES 4, RESULT_SPEC 5.
        // For example, if OFFSET is declared third (ordinal 2), requestField45Map[2] holds 3.
        requestField45Map = new int[RequestField45.values().length];

        try {
            requestField45Map[RequestField45.AUTHENTICATION_TOKEN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField45Map[RequestField45.FILTER.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField45Map[RequestField45.OFFSET.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField45Map[RequestField45.MAX_NOTES.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField45Map[RequestField45.RESULT_SPEC.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Numbers ResponseStatus47 in the later order.
        responseStatus47Map = new int[ResponseStatus47.values().length];

        try {
            responseStatus47Map[ResponseStatus47.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus47Map[ResponseStatus47.USER_EXCEPTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus47Map[ResponseStatus47.SYSTEM_EXCEPTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus47Map[ResponseStatus47.NOT_FOUND_EXCEPTION.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Numbers AUTHENTICATION_TOKEN 1, FILTER 2 and GUID 3. GUID is third here, not second as
        // in most request tables.
        requestField46Map = new int[RequestField46.values().length];

        try {
            requestField46Map[RequestField46.AUTHENTICATION_TOKEN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField46Map[RequestField46.FILTER.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField46Map[RequestField46.GUID.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Uses the later outcome order for ResponseStatus48.
        responseStatus48Map = new int[ResponseStatus48.values().length];

        try {
            responseStatus48Map[ResponseStatus48.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus48Map[ResponseStatus48.USER_EXCEPTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus48Map[ResponseStatus48.SYSTEM_EXCEPTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus48Map[ResponseStatus48.NOT_FOUND_EXCEPTION.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Has four labels: AUTHENTICATION_TOKEN 1, FILTER 2, OFFSET 3, MAX_NOTES 4. These are the
        // first four of requestField45Map's labels, without RESULT_SPEC.
        requestField47Map = new int[RequestField47.values().length];

        try {
            requestField47Map[RequestField47.AUTHENTICATION_TOKEN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField47Map[RequestField47.FILTER.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField47Map[RequestField47.OFFSET.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField47Map[RequestField47.MAX_NOTES.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Numbers SUCCESS 1, USER_EXCEPTION 2, SYSTEM_EXCEPTION 3 and NOT_FOUND_EXCEPTION 4.
        responseStatus49Map = new int[ResponseStatus49.values().length];

        try {
            responseStatus49Map[ResponseStatus49.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus49Map[ResponseStatus49.USER_EXCEPTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus49Map[ResponseStatus49.SYSTEM_EXCEPTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus49Map[ResponseStatus49.NOT_FOUND_EXCEPTION.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Numbers AUTHENTICATION_TOKEN 1 and GUID 2.
        requestField48Map = new int[RequestField48.values().length];

        try {
            requestField48Map[RequestField48.AUTHENTICATION_TOKEN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField48Map[RequestField48.GUID.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Uses the later four-way order for ResponseStatus50.
        responseStatus50Map = new int[ResponseStatus50.values().length];

        try {
            responseStatus50Map[ResponseStatus50.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus50Map[ResponseStatus50.USER_EXCEPTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus50Map[ResponseStatus50.SYSTEM_EXCEPTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus50Map[ResponseStatus50.NOT_FOUND_EXCEPTION.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
            ;
        }

        // SEARCH takes label 2 after AUTHENTICATION_TOKEN's 1.
        requestField49Map = new int[RequestField49.values().length];

        try {
            requestField49Map[RequestField49.AUTHENTICATION_TOKEN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField49Map[RequestField49.SEARCH.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Has three outcomes and no NOT_FOUND_EXCEPTION entry: SUCCESS 1, USER_EXCEPTION 2,
        // SYSTEM_EXCEPTION 3.
        responseStatus51Map = new int[ResponseStatus51.values().length];

        try {
            responseStatus51Map[ResponseStatus51.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus51Map[ResponseStatus51.USER_EXCEPTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus51Map[ResponseStatus51.SYSTEM_EXCEPTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Uses the same labels as requestField49Map, AUTHENTICATION_TOKEN 1 and SEARCH 2, keyed by
        // RequestField50.
        requestField50Map = new int[RequestField50.values().length];

        try {
            requestField50Map[RequestField50.AUTHENTICATION_TOKEN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField50Map[RequestField50.SEARCH.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Uses the later four-way order for ResponseStatus52.
        responseStatus52Map = new int[ResponseStatus52.values().length];

        try {
            responseStatus52Map[ResponseStatus52.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus52Map[ResponseStatus52.USER_EXCEPTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus52Map[ResponseStatus52.SYSTEM_EXCEPTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus52Map[ResponseStatus52.NOT_FOUND_EXCEPTION.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Numbers AUTHENTICATION_TOKEN 1 and GUID 2.
        requestField51Map = new int[RequestField51.values().length];

        try {
            requestField51Map[RequestField51.AUTHENTICATION_TOKEN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField51Map[RequestField51.GUID.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Has three labels: SUCCESS 1, USER_EXCEPTION 2, SYSTEM_EXCEPTION 3. A NOT_FOUND_EXCEPTION
        // constant, if ResponseStatus53 has one, reads 0.
        responseStatus53Map = new int[ResponseStatus53.values().length];

        try {
            responseStatus53Map[ResponseStatus53.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus53Map[ResponseStatus53.USER_EXCEPTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus53Map[ResponseStatus53.SYSTEM_EXCEPTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Labels only AUTHENTICATION_TOKEN, as 1.
        requestField52Map = new int[RequestField52.values().length];

        try {
            requestField52Map[RequestField52.AUTHENTICATION_TOKEN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Numbers SUCCESS 1, USER_EXCEPTION 2, SYSTEM_EXCEPTION 3 and NOT_FOUND_EXCEPTION 4.
        responseStatus54Map = new int[ResponseStatus54.values().length];

        try {
            responseStatus54Map[ResponseStatus54.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus54Map[ResponseStatus54.USER_EXCEPTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus54Map[ResponseStatus54.SYSTEM_EXCEPTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus54Map[ResponseStatus54.NOT_FOUND_EXCEPTION.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Numbers AUTHENTICATION_TOKEN 1 and GUID 2.
        requestField53Map = new int[RequestField53.values().length];

        try {
            requestField53Map[RequestField53.AUTHENTICATION_TOKEN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField53Map[RequestField53.GUID.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Has no SUCCESS label, and its order differs from both responseStatus2Map and
        // responseStatus14Map: USER_EXCEPTION 1, SYSTEM_EXCEPTION 2, NOT_FOUND_EXCEPTION 3.
        responseStatus55Map = new int[ResponseStatus55.values().length];

        // Because SUCCESS is absent, numbering starts at USER_EXCEPTION, so 1 means a user
        // exception in this table, not success.
        try {
            responseStatus55Map[ResponseStatus55.USER_EXCEPTION.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus55Map[ResponseStatus55.SYSTEM_EXCEPTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus55Map[ResponseStatus55.NOT_FOUND_EXCEPTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Numbers AUTHENTICATION_TOKEN 1 and GUID 2.
        requestField54Map = new int[RequestField54.values().length];

        try {
            requestField54Map[RequestField54.AUTHENTICATION_TOKEN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField54Map[RequestField54.GUID.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Uses the later four-way order for ResponseStatus56.
        responseStatus56Map = new int[ResponseStatus56.values().length];

        try {
            responseStatus56Map[ResponseStatus56.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus56Map[ResponseStatus56.USER_EXCEPTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus56Map[ResponseStatus56.SYSTEM_EXCEPTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus56Map[ResponseStatus56.NOT_FOUND_EXCEPTION.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
            ;
        }

        // TAG takes label 2 after AUTHENTICATION_TOKEN's 1.
        requestField55Map = new int[RequestField55.values().length];

        try {
            requestField55Map[RequestField55.AUTHENTICATION_TOKEN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField55Map[RequestField55.TAG.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Numbers SUCCESS 1, USER_EXCEPTION 2, SYSTEM_EXCEPTION 3 and NOT_FOUND_EXCEPTION 4.
        responseStatus57Map = new int[ResponseStatus57.values().length];

        try {
            responseStatus57Map[ResponseStatus57.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus57Map[ResponseStatus57.USER_EXCEPTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus57Map[ResponseStatus57.SYSTEM_EXCEPTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus57Map[ResponseStatus57.NOT_FOUND_EXCEPTION.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Uses the same labels as requestField55Map, AUTHENTICATION_TOKEN 1 and TAG 2, over
        // RequestField56.
        requestField56Map = new int[RequestField56.values().length];

        try {
            requestField56Map[RequestField56.AUTHENTICATION_TOKEN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField56Map[RequestField56.TAG.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Uses the later outcome order for ResponseStatus58.
        responseStatus58Map = new int[ResponseStatus58.values().length];

        try {
            responseStatus58Map[ResponseStatus58.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus58Map[ResponseStatus58.USER_EXCEPTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus58Map[ResponseStatus58.SYSTEM_EXCEPTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus58Map[ResponseStatus58.NOT_FOUND_EXCEPTION.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Numbers AUTHENTICATION_TOKEN 1 and GUID 2.
        requestField57Map = new int[RequestField57.values().length];

        try {
            requestField57Map[RequestField57.AUTHENTICATION_TOKEN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField57Map[RequestField57.GUID.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Uses the later four-way order, with NOT_FOUND_EXCEPTION at 4.
        responseStatus59Map = new int[ResponseStatus59.values().length];

        try {
            responseStatus59Map[ResponseStatus59.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus59Map[ResponseStatus59.USER_EXCEPTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus59Map[ResponseStatus59.SYSTEM_EXCEPTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus59Map[ResponseStatus59.NOT_FOUND_EXCEPTION.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Numbers AUTHENTICATION_TOKEN 1 and NOTEBOOK_GUID 2.
        requestField58Map = new int[RequestField58.values().length];

        try {
            requestField58Map[RequestField58.AUTHENTICATION_TOKEN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField58Map[RequestField58.NOTEBOOK_GUID.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Has three outcomes, SUCCESS 1, USER_EXCEPTION 2 and SYSTEM_EXCEPTION 3, and no
        // NOT_FOUND_EXCEPTION label.
        responseStatus60Map = new int[ResponseStatus60.values().length];

        try {
            responseStatus60Map[ResponseStatus60.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus60Map[ResponseStatus60.USER_EXCEPTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus60Map[ResponseStatus60.SYSTEM_EXCEPTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Labels only AUTHENTICATION_TOKEN, as 1.
        requestField59Map = new int[RequestField59.values().length];

        try {
            requestField59Map[RequestField59.AUTHENTICATION_TOKEN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Numbers ResponseStatus61 in the later order: SUCCESS 1 through NOT_FOUND_EXCEPTION 4.
        responseStatus61Map = new int[ResponseStatus61.values().length];

        try {
            responseStatus61Map[ResponseStatus61.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus61Map[ResponseStatus61.USER_EXCEPTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus61Map[ResponseStatus61.SYSTEM_EXCEPTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus61Map[ResponseStatus61.NOT_FOUND_EXCEPTION.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Numbers AUTHENTICATION_TOKEN 1 and GUID 2.
        requestField60Map = new int[RequestField60.values().length];

        try {
            requestField60Map[RequestField60.AUTHENTICATION_TOKEN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField60Map[RequestField60.GUID.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Uses the later four-way order for ResponseStatus62.
        responseStatus62Map = new int[ResponseStatus62.values().length];

        try {
            responseStatus62Map[ResponseStatus62.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus62Map[ResponseStatus62.USER_EXCEPTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus62Map[ResponseStatus62.SYSTEM_EXCEPTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus62Map[ResponseStatus62.NOT_FOUND_EXCEPTION.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
            ;
        }

        // NOTEBOOK takes label 2 after AUTHENTICATION_TOKEN's 1.
        requestField61Map = new int[RequestField61.values().length];

        try {
            requestField61Map[RequestField61.AUTHENTICATION_TOKEN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField61Map[RequestField61.NOTEBOOK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Has three labels and no NOT_FOUND_EXCEPTION entry: SUCCESS 1, USER_EXCEPTION 2,
        // SYSTEM_EXCEPTION 3.
        responseStatus63Map = new int[ResponseStatus63.values().length];

        try {
            responseStatus63Map[ResponseStatus63.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus63Map[ResponseStatus63.USER_EXCEPTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus63Map[ResponseStatus63.SYSTEM_EXCEPTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Uses the same labels as requestField61Map, AUTHENTICATION_TOKEN 1 and NOTEBOOK 2,
        // indexed by RequestField62.
        requestField62Map = new int[RequestField62.values().length];

        try {
            requestField62Map[RequestField62.AUTHENTICATION_TOKEN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField62Map[RequestField62.NOTEBOOK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Has three outcomes: SUCCESS 1, USER_EXCEPTION 2, SYSTEM_EXCEPTION 3. The unlabelled
        // slots of ResponseStatus64 read 0.
        responseStatus64Map = new int[ResponseStatus64.values().length];

        try {
            responseStatus64Map[ResponseStatus64.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus64Map[ResponseStatus64.USER_EXCEPTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus64Map[ResponseStatus64.SYSTEM_EXCEPTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Labels only AUTHENTICATION_TOKEN, as 1.
        requestField63Map = new int[RequestField63.values().length];

        try {
            requestField63Map[RequestField63.AUTHENTICATION_TOKEN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Uses the later four-way order for ResponseStatus65.
        responseStatus65Map = new int[ResponseStatus65.values().length];

        try {
            responseStatus65Map[ResponseStatus65.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus65Map[ResponseStatus65.USER_EXCEPTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus65Map[ResponseStatus65.SYSTEM_EXCEPTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus65Map[ResponseStatus65.NOT_FOUND_EXCEPTION.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Numbers AUTHENTICATION_TOKEN 1 and GUID 2.
        requestField64Map = new int[RequestField64.values().length];

        try {
            requestField64Map[RequestField64.AUTHENTICATION_TOKEN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField64Map[RequestField64.GUID.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Has three labels: SUCCESS 1, USER_EXCEPTION 2, SYSTEM_EXCEPTION 3, with
        // NOT_FOUND_EXCEPTION absent.
        responseStatus66Map = new int[ResponseStatus66.values().length];

        try {
            responseStatus66Map[ResponseStatus66.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus66Map[ResponseStatus66.USER_EXCEPTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus66Map[ResponseStatus66.SYSTEM_EXCEPTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Labels only AUTHENTICATION_TOKEN, as 1.
        requestField65Map = new int[RequestField65.values().length];

        try {
            requestField65Map[RequestField65.AUTHENTICATION_TOKEN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Numbers SUCCESS 1, USER_EXCEPTION 2, SYSTEM_EXCEPTION 3 and NOT_FOUND_EXCEPTION 4.
        responseStatus67Map = new int[ResponseStatus67.values().length];

        try {
            responseStatus67Map[ResponseStatus67.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus67Map[ResponseStatus67.USER_EXCEPTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus67Map[ResponseStatus67.SYSTEM_EXCEPTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus67Map[ResponseStatus67.NOT_FOUND_EXCEPTION.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Has five labels: AUTHENTICATION_TOKEN 1, LINKED_NOTEBOOK 2, AFTER_USN 3, MAX_ENTRIES 4,
        // FULL_SYNC_ONLY 5.
        requestField66Map = new int[RequestField66.values().length];

        try {
            requestField66Map[RequestField66.AUTHENTICATION_TOKEN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField66Map[RequestField66.LINKED_NOTEBOOK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField66Map[RequestField66.AFTER_USN.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField66Map[RequestField66.MAX_ENTRIES.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField66Map[RequestField66.FULL_SYNC_ONLY.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Uses the later four-way order for ResponseStatus68.
        responseStatus68Map = new int[ResponseStatus68.values().length];

        try {
            responseStatus68Map[ResponseStatus68.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus68Map[ResponseStatus68.USER_EXCEPTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus68Map[ResponseStatus68.SYSTEM_EXCEPTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus68Map[ResponseStatus68.NOT_FOUND_EXCEPTION.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Numbers AUTHENTICATION_TOKEN 1 and LINKED_NOTEBOOK 2, the first two labels of
        // requestField66Map.
        requestField67Map = new int[RequestField67.values().length];

        try {
            requestField67Map[RequestField67.AUTHENTICATION_TOKEN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField67Map[RequestField67.LINKED_NOTEBOOK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Has three outcomes and no NOT_FOUND_EXCEPTION entry: SUCCESS 1, USER_EXCEPTION 2,
        // SYSTEM_EXCEPTION 3.
        responseStatus69Map = new int[ResponseStatus69.values().length];

        try {
            responseStatus69Map[ResponseStatus69.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus69Map[ResponseStatus69.USER_EXCEPTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus69Map[ResponseStatus69.SYSTEM_EXCEPTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Has four labels: AUTHENTICATION_TOKEN 1, AFTER_USN 2, MAX_ENTRIES 3, FILTER 4. AFTER_USN
        // is 2 here but 3 in requestField66Map, since LINKED_NOTEBOOK is not in this table.
        requestField68Map = new int[RequestField68.values().length];

        try {
            requestField68Map[RequestField68.AUTHENTICATION_TOKEN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField68Map[RequestField68.AFTER_USN.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField68Map[RequestField68.MAX_ENTRIES.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField68Map[RequestField68.FILTER.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Numbers SUCCESS 1, USER_EXCEPTION 2 and SYSTEM_EXCEPTION 3. Any further ResponseStatus70
        // constant reads 0.
        responseStatus70Map = new int[ResponseStatus70.values().length];

        try {
            responseStatus70Map[ResponseStatus70.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus70Map[ResponseStatus70.USER_EXCEPTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus70Map[ResponseStatus70.SYSTEM_EXCEPTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Has four labels: AUTHENTICATION_TOKEN 1, AFTER_USN 2, MAX_ENTRIES 3, FULL_SYNC_ONLY 4.
        // This is requestField68Map's layout with FULL_SYNC_ONLY in FILTER's place.
        requestField69Map = new int[RequestField69.values().length];

        try {
            requestField69Map[RequestField69.AUTHENTICATION_TOKEN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField69Map[RequestField69.AFTER_USN.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField69Map[RequestField69.MAX_ENTRIES.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            requestField69Map[RequestField69.FULL_SYNC_ONLY.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Has three outcome labels, SUCCESS 1, USER_EXCEPTION 2 and SYSTEM_EXCEPTION 3, with no
        // NOT_FOUND_EXCEPTION entry.
        responseStatus71Map = new int[ResponseStatus71.values().length];

        try {
            responseStatus71Map[ResponseStatus71.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus71Map[ResponseStatus71.USER_EXCEPTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            responseStatus71Map[ResponseStatus71.SYSTEM_EXCEPTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        // The last table, and the last blank final field the static block must assign. It labels
        // only AUTHENTICATION_TOKEN, as 1; every other RequestField70 slot stays 0.
        requestField70Map = new int[RequestField70.values().length];

        try {
            requestField70Map[RequestField70.AUTHENTICATION_TOKEN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            // Once this last guarded write finishes, class initialization completes and every
            // table is filled. A NoSuchFieldError here would leave only AUTHENTICATION_TOKEN's
            // slot at 0.
            ;
        }
    }
}
