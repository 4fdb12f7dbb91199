/*
 * Holds a fixed set of string event-name values as public static fields on a class that can be
 * neither instantiated nor extended, so callers read them directly as EventNames.field. Each field
 * gets its literal once, when the class is first initialized, and nothing in the class reads,
 * checks or groups the values. Most values are the field name rewritten in lower snake case, but
 * several break that pattern, so a caller should take a value from its field rather than rebuild
 * it from the name.
 */
package com.torvolia.core.common.eventnames;

/**
 * Being final, and paired with the private constructor below, the class works only as a namespace
 * for static fields; no instance or subclass exists to carry state.
 */
public final class EventNames {
    /**
     * The empty private constructor means only code inside this class could create an instance,
     * and none does.
     */
    private EventNames() {}

    /**
     * None of these fields is final, so none is a compile-time constant: a field cannot serve as a
     * case label in a switch, and other classes read the field's value at run time instead of
     * having the literal copied into their own code.
     */
    public static String httpNet = "http_net";

    public static String axOfferTrackClick = "ax_offer_track_click";

    public static String inspectDelayedIo = "inspect_delayed_io";

    public static String toAbsTimer = "to_abs_timer";

    public static String toAbsBid = "to_abs_bid";

    public static String toAbsBidAnchor = "to_abs_bid_anchor";

    public static String toPsUpdate = "to_ps_update";

    /**
     * The main and backup values differ only in their last segment and share the to_strat_ start,
     * so telling them apart needs the full string.
     */
    public static String toStratMain = "to_strat_main";

    public static String toStratBackup = "to_strat_backup";

    public static String inspectIo = "inspect_io";

    public static String toSuspend = "to_suspend";

    public static String toSharedTimeout = "to_shared_timeout";

    public static String toAutoloadFail = "to_autoload_fail";

    public static String toMgPreload = "to_mg_preload";

    /**
     * The trailing letter in the value matches the field name exactly, so the value is
     * to_splash_load_t and not a longer word.
     */
    public static String toSplashLoadT = "to_splash_load_t";

    public static String trackBoot = "track_boot";

    public static String inspectEnqueue = "inspect_enqueue";

    /**
     * This bare word also begins load_str_ready, load_result_callback and load_start_mediation, so
     * startsWith("load") would match all four; only a full equals check picks out this one event.
     */
    public static String load = "load";

    public static String kvAplCmt = "kv_apl_cmt";

    /**
     * Unlike the other values, this one is upper case. String.equals is case-sensitive, so
     * "kv_dlt" would not match it and this exact casing must be used.
     */
    public static String kvDlt = "KV_DLT";

    public static String inspectResultPersist = "inspect_result_persist";

    public static String hotbootPsidSched = "hotboot_psid_sched";

    public static String lifecyclePauseIo = "lifecycle_pause_io";

    public static String axOfferTrackImp = "ax_offer_track_imp";

    public static String lifecycleResumeIo = "lifecycle_resume_io";

    public static String dlTrack = "dl_track";

    public static String appStrIo = "app_str_io";

    public static String appStrSave = "app_str_save";

    public static String hbCsCb = "hb_cs_cb";

    public static String hbCsSched = "hb_cs_sched";

    public static String bidLossReport = "bid_loss_report";

    public static String hbCsBid = "hb_cs_bid";

    public static String gdprConsentUi = "gdpr_consent_ui";

    /**
     * The value is gdpr_consent_ui followed by _second, so the field above is a prefix of this
     * one. A startsWith or contains test for gdpr_consent_ui would also accept this event.
     */
    public static String gdprConsentUiSecond = "gdpr_consent_ui_second";

    public static String bannerControlShow = "banner_control_show";

    public static String bannerRefresh = "banner_refresh";

    public static String bannerImpCallback = "banner_imp_callback";

    public static String eventNotifyDispatch = "event_notify_dispatch";

    public static String bannerShowCallback = "banner_show_callback";

    public static String hbIterateSources = "hb_iterate_sources";

    public static String hbBiddingFill = "hb_bidding_fill";

    public static String hbWaitTimeout = "hb_wait_timeout";

    /**
     * Compare to_hb_wait_req further down. That value adds a to_ prefix and drops the cb segment,
     * so neither string can be derived from the other.
     */
    public static String hbCbWaitReq = "hb_cb_wait_req";

    public static String initMediationSubThread = "init_mediation_sub_thread";

    public static String eventNotifyRegister = "event_notify_register";

    public static String initNetworkTrack = "init_network_track";

    public static String poolRejected = "pool_rejected";

    public static String splashLoadRequest = "splash_load_request";

    public static String bannerCbClick = "banner_cb_click";

    public static String bannerCbClose = "banner_cb_close";

    public static String bannerCbShow = "banner_cb_show";

    public static String eventNotifyUnregister = "event_notify_unregister";

    public static String bannerCbDeeplink = "banner_cb_deeplink";

    public static String bannerCbDlConfirm = "banner_cb_dl_confirm";

    public static String ssHbTokenIntervalTick = "ss_hb_token_interval_tick";

    public static String ssHbNextToken = "ss_hb_next_token";

    public static String ssHbNextBid = "ss_hb_next_bid";

    public static String ssHbTokenTimeout = "ss_hb_token_timeout";

    public static String axCacheBidNotice = "ax_cache_bid_notice";

    public static String capDelSource = "cap_del_source";

    public static String shakeRenderIo = "shake_render_io";

    public static String hbFinishTrack = "hb_finish_track";

    public static String bitmapBlurIo = "bitmap_blur_io";

    public static String loadStrReady = "load_str_ready";

    public static String loadResultCallback = "load_result_callback";

    public static String loadStartMediation = "load_start_mediation";

    public static String capWriteImp = "cap_write_imp";

    public static String netSdkVerStore = "net_sdk_ver_store";

    public static String longTick = "long_tick";

    /**
     * wf_fill_tick shares its first two segments with to_wf_fill, which has a to_ prefix, so the
     * two values differ in both their start and their end.
     */
    public static String wfFillTick = "wf_fill_tick";

    public static String asStartRequest = "as_start_request";

    public static String noticeRetrySched = "notice_retry_sched";

    public static String noticeRetryNet = "notice_retry_net";

    public static String capWriteReq = "cap_write_req";

    public static String delayLoadFire = "delay_load_fire";

    public static String delayBidPrepare = "delay_bid_prepare";

    public static String delayLoadPrepare = "delay_load_prepare";

    public static String delayBidFire = "delay_bid_fire";

    public static String oaidPipelineIo = "oaid_pipeline_io";

    public static String oaidPipelineCore = "oaid_pipeline_core";

    public static String capWriteSource = "cap_write_source";

    /**
     * The value ends in io2 with no underscore. track_as_req_fail_2 ends in _2 instead, so no
     * single rule turns a field name ending in 2 into its value.
     */
    public static String oaidPipelineIo2 = "oaid_pipeline_io2";

    public static String domainResolve = "domain_resolve";

    public static String dynWfTrack = "dyn_wf_track";

    public static String dynWfDb = "dyn_wf_db";

    public static String dynWfGate = "dyn_wf_gate";

    public static String dcExecRunnable = "dc_exec_runnable";

    public static String capExpireSweep = "cap_expire_sweep";

    public static String dcInit = "dc_init";

    public static String dcPersistAgent = "dc_persist_agent";

    public static String dcPersistTrack = "dc_persist_track";

    public static String dcUploadAgent = "dc_upload_agent";

    public static String dcUploadAnr = "dc_upload_anr";

    public static String dcUploadEvent = "dc_upload_event";

    /**
     * Although it sits among the dc_ fields, is_show has nothing to do with them in the code. Each
     * field is set on its own from its own literal, so the order of declarations carries no
     * meaning and moving a field changes no value.
     */
    public static String isShow = "is_show";

    public static String dcUploadTrack = "dc_upload_track";

    public static String eventTimerInterval = "event_timer_interval";

    /**
     * event_timer is a prefix of event_timer_interval two lines up. As with load, only an equals
     * check keeps the two events apart.
     */
    public static String eventTimer = "event_timer";

    /**
     * The single letter at the start of the field name carries over unchanged as the first segment
     * of the value.
     */
    public static String hTemplateFetch = "h_template_fetch";

    public static String htbAction = "htb_action";

    public static String htbSchedA = "htb_sched_a";

    public static String axCacheRemoveOffer = "ax_cache_remove_offer";

    public static String rvShow = "rv_show";

    public static String htbSchedB = "htb_sched_b";

    public static String htbConfigCore = "htb_config_core";

    public static String htbReadActions = "htb_read_actions";

    public static String htbTick = "htb_tick";

    public static String imageloaderDecode = "imageloader_decode";

    public static String imageDlIo = "image_dl_io";

    public static String mvideoGet = "mvideo_get";

    /**
     * The is_cb_ values share their first segment with is_show, so a startsWith("is_") test picks
     * up all eight of these fields plus is_show.
     */
    public static String isCbDeeplink = "is_cb_deeplink";

    public static String isCbDlConfirm = "is_cb_dl_confirm";

    public static String isCbClick = "is_cb_click";

    public static String isCbClose = "is_cb_close";

    public static String isCbShow = "is_cb_show";

    public static String isCbVideoEnd = "is_cb_video_end";

    public static String splashShow = "splash_show";

    public static String isCbVideoErr = "is_cb_video_err";

    public static String isCbVideoStart = "is_cb_video_start";

    public static String mvideoShow = "mvideo_show";

    public static String mvideoCbClick = "mvideo_cb_click";

    public static String mvideoCbEnd = "mvideo_cb_end";

    public static String mvideoCbPause = "mvideo_cb_pause";

    public static String nativeGet = "native_get";

    public static String mvideoCbError = "mvideo_cb_error";

    public static String mvideoCbProgress = "mvideo_cb_progress";

    public static String mvideoCbResume = "mvideo_cb_resume";

    public static String mvideoCbSkip = "mvideo_cb_skip";

    public static String mvideoCbStart = "mvideo_cb_start";

    public static String mvideoCbTap = "mvideo_cb_tap";

    public static String nativeShow = "native_show";

    public static String mvideoCbAllEnd = "mvideo_cb_all_end";

    public static String preloadMg = "preload_mg";

    public static String mraidPrepareIo = "mraid_prepare_io";

    public static String mraidWriteIo = "mraid_write_io";

    public static String msgBootSched = "msg_boot_sched";

    public static String msgBootCore = "msg_boot_core";

    public static String asHandleLoad = "as_handle_load";

    public static String msgMgr = "msg_mgr";

    public static String nativeCbEndcard = "native_cb_endcard";

    public static String nativeCbDislike = "native_cb_dislike";

    public static String nativeCbClick = "native_cb_click";

    public static String nativeCbDeeplink = "native_cb_deeplink";

    public static String nativeCbImp = "native_cb_imp";

    public static String axCacheSaveBid = "ax_cache_save_bid";

    public static String asOnCache = "as_on_cache";

    public static String nativeCbVideoEnd = "native_cb_video_end";

    public static String nativeCbVideoProg = "native_cb_video_prog";

    public static String nativeCbVideoStart = "native_cb_video_start";

    public static String hbBidTokenStart = "hb_bid_token_start";

    public static String oaidAsyncCore = "oaid_async_core";

    public static String idleCleanup = "idle_cleanup";

    /**
     * The as_ values are spread through the class rather than grouped: as_start_request,
     * as_handle_load, as_on_cache, as_on_loaded, as_on_error and as_short_t all appear in
     * different places.
     */
    public static String asOnLoaded = "as_on_loaded";

    public static String plStatClose = "pl_stat_close";

    public static String plStatPost = "pl_stat_post";

    public static String placeStrIo = "place_str_io";

    public static String placeStrSave = "place_str_save";

    public static String plnCheck = "pln_check";

    public static String plnP1 = "pln_p1";

    public static String asOnError = "as_on_error";

    public static String plnP2 = "pln_p2";

    public static String plnEvent = "pln_event";

    public static String plnFetch = "pln_fetch";

    public static String proverbPSave = "proverb_p_save";

    public static String releaseFd = "release_fd";

    public static String rvCbAgainReward = "rv_cb_again_reward";

    /**
     * The value keeps a trailing _t that the related to_as_short near the end lacks, so these two
     * differ by more than their prefix.
     */
    public static String asShortT = "as_short_t";

    public static String rvCbAgainRewardFail = "rv_cb_again_reward_fail";

    public static String rvCbDeeplink = "rv_cb_deeplink";

    public static String rvCbDlConfirm = "rv_cb_dl_confirm";

    public static String rvCbAgainClick = "rv_cb_again_click";

    public static String rvCbAgainEnd = "rv_cb_again_end";

    public static String rvCbAgainFail = "rv_cb_again_fail";

    public static String dnaTrack = "dna_track";

    public static String rvCbAgainStart = "rv_cb_again_start";

    public static String rvCbClose = "rv_cb_close";

    public static String rvCbClick = "rv_cb_click";

    public static String rvCbPlayEnd = "rv_cb_play_end";

    public static String rvCbPlayFail = "rv_cb_play_fail";

    public static String rvCbPlayStart = "rv_cb_play_start";

    public static String dnaSchedUpload = "dna_sched_upload";

    public static String rvCbReward = "rv_cb_reward";

    public static String rvCbRewardFail = "rv_cb_reward_fail";

    public static String ssImpRetrySched = "ss_imp_retry_sched";

    /**
     * ss_imp_retry_net and ss_retry_net at 387 both end in retry_net, as does notice_retry_net. A
     * suffix test on retry_net would match all three.
     */
    public static String ssImpRetryNet = "ss_imp_retry_net";

    public static String ssImpCallbackCore = "ss_imp_callback_core";

    public static String ssCallbackCore = "ss_callback_core";

    public static String axOfferTrackInit = "ax_offer_track_init";

    public static String trackAsReqFail = "track_as_req_fail";

    public static String ssRetrySched = "ss_retry_sched";

    public static String ssRetryNet = "ss_retry_net";

    public static String scenarioEntry = "scenario_entry";

    public static String schedDelayed = "sched_delayed";

    public static String initIo = "init_io";

    public static String integrationCheck = "integration_check";

    /**
     * This field ends in 2 but its value ends in _2, while oaid_pipeline_io2 has no underscore;
     * both forms must be copied as written.
     */
    public static String trackAsReqFail2 = "track_as_req_fail_2";

    public static String initThread = "init_thread";

    public static String testDevice = "test_device";

    public static String sharedPlLoad = "shared_pl_load";

    public static String sharedPlSchedImmediate = "shared_pl_sched_immediate";

    public static String sharedPlSchedDelay = "shared_pl_sched_delay";

    public static String sharedPlRetrySched = "shared_pl_retry_sched";

    public static String trackRewardNetCb = "track_reward_net_cb";

    public static String socketSend = "socket_send";

    public static String splashCbDeeplink = "splash_cb_deeplink";

    public static String splashCbDlConfirm = "splash_cb_dl_confirm";

    public static String splashCbClick = "splash_cb_click";

    public static String splashCbClose = "splash_cb_close";

    public static String splashCbShow = "splash_cb_show";

    public static String trackPostRunnable = "track_post_runnable";

    public static String splashCbShowFail = "splash_cb_show_fail";

    public static String timeoutFireCore = "timeout_fire_core";

    public static String supplementSched = "supplement_sched";

    public static String timeoutSchedTimer = "timeout_sched_timer";

    public static String gdprDataLevelLog = "gdpr_data_level_log";

    public static String videoCacheRecycle = "video_cache_recycle";

    public static String adapterSubThread = "adapter_sub_thread";

    public static String videoCachePurge = "video_cache_purge";

    public static String videoCacheMeta = "video_cache_meta";

    public static String videoAssetFetch = "video_asset_fetch";

    /**
     * The to_hb_wait_ pair ends in cb and req. Their un-prefixed relatives are hb_cb_wait_req and
     * hb_wait_timeout, which use a different segment order.
     */
    public static String toHbWaitCb = "to_hb_wait_cb";

    public static String toHbWaitReq = "to_hb_wait_req";

    public static String toSsBidTokSched = "to_ss_bid_tok_sched";

    public static String inspectDelaySched = "inspect_delay_sched";

    public static String toSsBuyerCache = "to_ss_buyer_cache";

    public static String toAsShort = "to_as_short";

    public static String toAsAdData = "to_as_ad_data";

    public static String toWfFill = "to_wf_fill";

    public static String toWfDefAs = "to_wf_def_as";

    /**
     * To add a name, declare another field here. Nothing in the class checks that a new literal
     * differs from the existing ones, so a repeated string would quietly give two fields the same
     * event value.
     */
    public static String toWfLong = "to_wf_long";
}
