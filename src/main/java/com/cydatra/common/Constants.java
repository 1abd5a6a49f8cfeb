/*
 * Keeps shared static values for the app and has no methods. It holds integer request/result and
 * state codes for activity exchanges and players, string action and key names for broadcasts and
 * intents, cache and preference names, recording file suffixes, and server endpoints. Most
 * endpoints are built by appending a path to DOMAIN_NAME. The only value computed at run time is
 * AUDIO_DIRECTORY, which is fixed once when the class is first loaded. Many groups reuse the same
 * numbers or strings, so a value is unique only within its own pair or group, and callers must
 * rely on context to tell groups apart.
 */
package com.cydatra.common;

import android.os.Environment;

public class Constants {
	public static final String DESCRIPTOR = "com.umeng.share";
	/**
	 * AUDIO_DIRECTORY reads this field only during static initialization, so assigning buding
	 * later does not change AUDIO_DIRECTORY; DOWNLOAD_DIR spells the same segment literally and is
	 * not tied to it either.
	 */
	public static String buding = "/BuDing";
	/**
	 * The File returned by getExternalStorageDirectory is turned into its path string by
	 * concatenation, giving the storage root followed by "/BuDing/audio_record".
	 */
	public static String AUDIO_DIRECTORY = Environment
			.getExternalStorageDirectory() + buding + "/audio_record";
	/** 下载目录 */
	public static final String DOWNLOAD_DIR = "/BuDing/";

	public static final String SINGLE_MUSIC_TITLE = "com.cydatra.littleplayer.single.music.TITLE";

	/**
	 * The codes in this block overlap: REQUEST_ADD_MYFM_RECORDER and REQUEST_GET_DATE are both 1,
	 * and RESULT_GET_DATE and REQUEST_ADD_MYFM_RECORDER_TO_LISTVIEW_LRC are both 2. A result
	 * handler must therefore know which screen it started, because the number alone does not
	 * identify the exchange.
	 */
	public static int REQUEST_ADD_MYFM_RECORDER = 1;
	public static int REQUEST_ADD_MYFM_RECORDER_TO_LISTVIEW_LRC = 2;
	public static int RESULT_ADD_MYFM_RECORDER_TO_LISTVIEW_LRC = 6;
	public static int REQUEST_ADD_MYFM_RECORDER_TO_CONTENT_LRC = 7;
	public static int RESULT_ADD_MYFM_RECORDER_TO_CONTENT_LRC = 8;
	public static int REQUEST_LOAD_IMAGE = 9;
	public static int REQUEST_GET_DATE = 1;
	public static int RESULT_GET_DATE = 2;
	public static int RESULT_FM_RECORDER = 3;
	public static int RESULT_LOAD_IMAGE = 4;
	/**
	 * Android's own Activity.RESULT_OK is -1, so this value of 5 matches only code that compares
	 * against this constant, not the platform one.
	 */
	public static int RESULT_OK = 5;

	/** request / result codes */
	public static final int REQUEST_BUNDLE_DEFAULT_ABLUM = 1;
	/**
	 * Each request/result pair here uses small numbers that repeat across pairs; the
	 * default-album, clock and record-list pairs all use 1 and 2.
	 */
	public static final int RESULT_BUNDLE_DEFAULT_ABLUM = 2;
	public static final int REQUEST_FROM_CAMRA_GET_PIC = 4;
	public static final int REQUEST_MUSICPLAYER_CLOCK = 1;
	public static final int RESULT_MUSICPLAYER_CLOCK = 2;
	public static final int REQUEST_RECORD_LISTVIEW = 1;
	public static final int RESULT_RECORD_LISTVIEW = 2;
	/**
	 * This pair is inverted relative to the others: the request is 2 and the result is 1.
	 */
	public static final int REQUEST_TITLE_OF_MY_FM = 2;
	public static final int RESULT_TITLE_OF_MY_FM = 1;

	/** 录音状态 */
	public static final int STATUS_START = 0;
	/**
	 * Recording states run 0, 1, 2 in start, pause, restart order.
	 */
	public static final int STATUS_PAUSE = 1;
	public static final int STATUS_RESTART = 2;

	/** music playing */
	public static final int MUSIC_PLAY = 1;
	/**
	 * The music codes are 1 to 5 and then 7, and the FM codes reuse 1 to 5. A handler that
	 * receives both must keep them apart by its source rather than by value.
	 */
	public static final int MUSIC_PAUSE = 2;
	public static final int MUSIC_STOP = 3;
	public static final int MUSIC_REWIND = 4;
	public static final int MUSIC_FORWARD = 5;
	public static final int MUSIC_CHOOSE = 7;

	/** fm playing */
	public static final int FM_PLAY = 1;
	public static final int FM_PAUSE = 2;
	public static final int FM_STOP = 3;
	public static final int FM_REWIND = 4;
	public static final int FM_FORWARD = 5;

	/** 收藏 下载数量 */
	public static final String COLLECT_NUM = "collect_num";
	public static final String DOWNLOAD_NUM = "download_num";

	public static final String MP3_LOCAL_TITLE = "com.cydatra.android.downmp3.TITLE";
	public static final String MP3_LOCAL_PATH = "com.cydatra.android.downmp3.PATH";

	/** fm播放的歌曲 */
	public static final String MUSIC_UPDATE = "com.cydatra.UPDATE";
	public static final String MUSIC_COVER_STRING = "com.cydatra.music.COVER";
	public static final String MUSIC_NEXT = "com.cydatra.NEXT";
	public static final String MUSIC_LIST = "com.cydatra.LIST";

	/** fm名称 同步刷新 */
	public static final String FM_UPDATE = "com.cydatra.FM.UPDATE";
	public static final String FM_COVER_STRING = "com.cydatra.home.FMCover";
	public static final String FM_LIST = "com.cydatra.FM.LIST";
	public static final String FM_NEXT = "com.cydatra.FM.NEXT";

	/** 当前的状态 */
	public static final String FMPLAYER_IS_PLAYING = "com.cydatra.fmplayer.ISPLAYING";
	public static final String FMPLAYER_IS_PAUSE = "com.cydatra.fmplayer.ISPAUSE";
	public static final String FM_CURRENT = "com.cydatra.FM.CURRENTTIME";
	public static final String FM_DURATION = "com.cydatra.FM.DURATION";

	/** 时长 */
	public static final String MUSIC_CURRENT = "com.cydatra.CURRENTTIME";
	public static final String MUSIC_DURATION = "com.cydatra.DURATION";

	/** broadcast */
	public static final String CHANGE_MUSIC_TITLE_RESOURCE_PLAYER = "com.cydatra.click.item.CHANGE_TITLE1";
	/**
	 * Only this action is a full dotted name; the next three and the FM group below are
	 * one-character strings.
	 */
	public static final String BROADCAST_DOWN_ACTION = "com.cydatra.android.downmp3.BROADCAST";
	/**
	 * Several actions share a value: "0" is used by this constant, FM_PLAYER_TO_SERVICE_ACTION,
	 * FM_BROADCAST_FM_NEXTSONG_ACTION and PLAYER_TO_SERVICE_ACTION, and "3" and "4" are each used
	 * twice. A string comparison cannot tell the members of each set apart.
	 */
	public static final String BROADCAST_FM_NEXTSONG_ACTION = "0";
	public static final String BROADCAST_SERVICE_TO_PLAYER_ACTION = "3";
	public static final String BROADCAST_LEFTFRAGMENT_TO_PLAYER_ACTION = "4";

	/** fm player */
	/** fm转发 */
	public static final String FM_PLAYER_PLAYER_ACTION = "com.cydatra.android.fm.player.BROADCAST";
	public static final String FM_PLAYER_PLAYER_PLAY = "com.cydatra.android.fm.player.PLAY";
	public static final String FM_PLAYER_TO_SERVICE_ACTION = "0";
	public static final String FM_BROADCAST_SERVICE_TO_PLAYER_ACTION = "3";
	public static final String FM_BROADCAST_LEFTFRAGMENT_TO_PLAYER_ACTION = "4";
	public static final String FM_BROADCAST_FM_NEXTSONG_ACTION = "0";
	/**
	 * Equals MP3_GO_TO_NEXT_SONG, since both are "1".
	 */
	public static final String FM_GO_TO_NEXT_SONG = "1";
	public static final String PLAYER_TO_SERVICE_ACTION = "0";

	/** music player */
	/** music转发 */
	public static final String MUSIC_PLAYER_PLAYER_ACTION = "com.cydatra.android.music.player.BROADCAST";
	public static final String MUSIC_PLAYER_PLAYER_PLAY = "com.cydatra.android.music.player.PLAY";

	/** mp3player */
	/** mp3转发 */
	public static final String MP3_LITTLE_PLAYER_ACTION = "com.cydatra.android.little.player.BROADCAST";
	public static final String MP3_LITTLE_PLAYER_PLAY = "com.cydatra.android.little.player.PLAY";
	public static final String LITTLE_PLAYER_IS_PLAYING = "com.cydatra.littleplayer.ISPLAYING";
	public static final String LITTLE_PLAYER_IS_PAUSE = "com.cydatra.littleplayer.ISPAUSE";

	/** 更改播放方式 */
	public final static String LIST_LOOP = "com.cydatra.musicplayer.loop.list";
	/**
	 * The three play-mode strings are distinct full names, so a receiver can choose the mode with
	 * plain equals checks.
	 */
	public final static String REPEAT_ONE = "com.cydatra.musicplayer.repeatone.list";
	public final static String RANDOM_LOOP = "com.cydatra.musicplayer.random.list";

	/** StartRecorderActivity 断开其他影音设置 */
	public static final String START_RECORD_TO_STOP_OTHER = "com.cydatra.start.recorder.toStopOther";

	public final static String MUSICPLAYER_IS_PLAYING = "com.cydatra.musicplayer.ISPLAYING";
	public final static String MUSICPLAYER_IS_PAUSE = "com.cydatra.musicplayer.ISPAUSE";

	public final static String CHANGE_MUSIC_TITLE_PLAYER_FRAG = "com.cydatra.click.item.CHANGE_TITLE2";
	/**
	 * All three constants are 6, so a switch or an equality test treats them as the same message.
	 */
	public final static int FM_PROGRESS_CHANGE = 6;
	public final static int PROGRESS_CHANGE = 6;
	public final static int FM_CHANGE = 6;

	/** 定时及定曲停止 */
	public static final String CLOCK_TO_STOP_MUSIC_ACTION = "com.cydatra.clock.STOPMUSIC";
	/**
	 * The stop-by-track and stop-by-time actions share the CLOCK_TO_STOP_MUSIC_ACTION prefix but
	 * are separate strings, so each must be registered on its own.
	 */
	public static final String CLOCK_TO_STOP_MUSIC_TRACK_ACTION = "com.cydatra.clock.STOPMUSIC_BY_TRACK";
	public static final String CLOCK_TO_STOP_MUSIC_TIME_ACTION = "com.cydatra.clock.STOPMUSIC_BY_TIME";

	public static final String CLOCK_TO_STOP_MUSIC_TRACK = "com.cydatra.clock.track.STOPMUSIC";

	public static final String PLAY_FM_JUST_ONE = "com.cydatra.clock.track.PLAY_ONE_FM";

	/** 录制开始启动小播放器 */
	public static final String MP3_GO_TO_NEXT_SONG = "1";
	public static final String LITTLE_PLAYER_MUSIC_PLAYING = "com.cydatra.littleplayer.MUSIC.ISPLAYING";
	public static final String LITTLE_PLAYER_FM_PLAYING = "com.cydatra.littleplayer.FM.ISPLAYING";
	public static final String LITTLE_PLAYER_MUSIC_PAUSE = "com.cydatra.littleplayer.MUSIC.ISPAUSE";
	public static final String LITTLE_PLAYER_FM_PAUSE = "com.cydatra.littleplayer.FM.ISPAUSE";

	/** 可以收藏集弹出框 */
	public static final String NOW_CAN_FAVOR_AND_NEXT_FM = "com.cydatra.FAVOR.NEXT.FM";
	public static final String NOW_CAN_FAVOR_AND_NEXT_MUSIC = "com.cydatra.FAVOR.NEXT.MUSIC";

	/**
	 * The hex literals are the plain values 1 to 5; they are not bit flags and cannot be combined.
	 */
	public static final int MP3_FROM_FM_FRAGMENT_FM = 0x3;
	public static final int MP3_FROM_MY_FM = 0x1;
	public static final int MP3_FROM_NET_FM = 0x2;
	public static final int MP3_FROM_HOMEPAGER_FRAGMENT_FM = 0x4;
	/** attention!!!!!!!we need to update playing ui in recorder editing page only from internet playing */
	public static final int MP3_FROM_RECORDER_EDIT_FM = 0x5;

	/** 保持退到stop时fm的当前播放时间 */
	public static final String SAVE_THE_POSITION_OF_CURRENT_ONPAUSE = "com.cydatra.current.state.ONPAUSE";
	public static final String SAVE_THE_POSITION_OF_CURRENT_ONRESUME = "com.cydatra.current.state.ONRESUME";

	/**
	 * Name under which the last music list is stored; renaming it leaves data saved under the old
	 * name unreachable.
	 */
	public static final String MUSICLIST_NAME = "last_music_list";

	public static final String UPDATE_MUSIC_PLAYER_INTERFACE_ACTION = "com.cydatra.interface.UPDATE";

	/** Permission */
	public static final String TENCENT_OPEN_URL = "请移步官方网站 http://wiki.connect.qq.com/android_sdk使用说明, 查看相关说明.";
	public static final String PERMISSION_URL = "请移步官方网站 http://wiki.connect.qq.com/openapi权限申请, 查看相关说明.";
	private static final String END_TIPS = ", 查看相关说明.";
	private static final String TIPS = "请移步官方网站 ";

	/** 配置文件名 */
	public static final String PREFERENCES_NAME = "login_token";

	/**
	 * The general cache and the baby cache use different names, so they can be written and cleared
	 * separately.
	 */
	public static final String CACHE_NAME = "buding";
	public static final String CACHE_NAME_BABY = "budingBaby";

	/** 首页缓存 */
	public static final String CACHE_HOME_UNION_LIST = "homeUnionList";
	public static final String CACHE_HOME_FM_LIST = "homeFmList";
	public static final String CACHE_HOME_SORT_LIST = "homeSortList";
	public static final String CACHE_BACKGROUND = "whichList";
	public static final String CACHE_FMFRAG_LIST = "FmFragList";
	public static final String CACHE_RESOURCEFRAG_LIST = "ResourceFragList";
	public static final String CACHE_LIST_FM = "fmList";
	public static final String CACHE_LIST_MUSIC = "musicList";
	/**
	 * CACHE_STATE and CACHE_MYFM_LIST have the same value as CACHE_LIST_FM, so all three read and
	 * write one cache entry, and a write through any of them replaces what the others stored.
	 */
	public static final String CACHE_STATE = "fmList";
	public static final String CACHE_MYFM_LIST = "fmList";
	/** 录音参数 */
	public static final String AAC_SUFFIX = ".aac";
	/**
	 * The numbers do not follow declaration order: last-delete is 0, completed is 1, AAC is 2 and
	 * PCM is 3.
	 */
	public final static int RECORDED_LAST_DELETE = 0;
	public final static int RECORDED_DELETE_PCM = 3;
	public final static int RECORDED_DELETE_AAC = 2;
	public final static int RECORDED_COMPLETED_DELETE = 1;
	/**
	 * The suffixes include the dot, so a base name plus a suffix gives a file name directly, for
	 * example "rec1" + ".pcm" = "rec1.pcm".
	 */
	public static final String PCM_SUFFIX = ".pcm";
	public static final String M4A_SUFFIX = ".m4a";
	public static final String Mp3_SUFFIX = ".mp3";


	/**
	 * 获取机器专辑列表
	 */
	public static final String MEACHINE_ALBUM_URL = "https://www.app-host.example/index.php?app=newapi&mod=Story&act=get_my_storys";
	
	/***
	 * 获取机器号列表
	 */
	public static final String BUNDING_MACHINE_LIST = "https://www.app-host.example/index.php?app=newapi&mod=Story&act=getJqList";
	/***
	 * 绑定机器号
	 */
	public static final String BIND_MACHINE_URL = "https://www.app-host.example/index.php?app=newapi&mod=Login&act=bunding";
	/***
	 * 获取机器号专辑
	 */
	public static final String GET_FAULT_ALBUM = "https://www.app-host.example/index.php?app=newapi&mod=Story&act=getDefaultAlbum";
	/***
	 * 设置机器号专辑
	 */
	public static final String SET_FAULT_ALBUM = "set_album";

	/** mp3播放器交互 */
	public static final String MUSIC_HOST = "http://apidown.music-host.example/";

	/** app域名 */
	public static final String DOMAIN_NAME = "https://www.app-host.example/";

	/**
	 * Both this field and DOMAIN_NAME are compile-time constant strings, so the compiler inlines
	 * them into other classes that use them; changing the domain requires recompiling those
	 * classes as well.
	 */
	public static final String TARGET_URL = DOMAIN_NAME;

	/** 社会化ActionBar·image */
	public static final String SOCIAL_IMAGE = "http://www.umeng.com/images/pic/banner_module_social.png";

	/** 社会化ActionBar·title */
	public static final String SOCIAL_TITLE = "友盟社会化组件帮助应用快速整合分享功能";

	/** 社会化ActionBar·content */
	public static final String SOCIAL_CONTENT = "友盟社会化组件（SDK）让移动应用快速整合社交分享功能，我们简化了社交平台的接入，为开发者提供坚实的基础服务："
			+ "（一）支持各大主流社交平台，"
			+ "（二）支持图片、文字、gif动图、音频、视频；"
			+ "@好友，关注官方微博等功能"
			+ "（三）提供详尽的后台用户社交行为分析。"
			+ "http://www.umeng.com/social";

	/** 分享内容 */
	public static final String SOCIAL_CONTENT_BUDING = "小布叮，家庭早教机领导者";

	/** 分享Target链接 */
	public static final String SOCIAL_LINK = "http://www.umeng.com/social";

	/** 取消收藏 */
	public static final String COLLECT_CANCEL_URL = DOMAIN_NAME
			+ "index.php?app=api&mod=Source&act=unCollection";
	/** 收藏 */
	public static final String COLLECT_RESOURCES_URL = DOMAIN_NAME
			+ "index.php?app=api&mod=Source&act=setCollection";
	/** 反馈 */
	public static final String FEEDBACK_URL = DOMAIN_NAME
			+ "index.php?app=api&mod=Feedback&act=send";
	/** 广告轮换图 */
	public static final String GET_AD_URL = DOMAIN_NAME
			+ "index.php?app=api&mod=AD&act=slideShow";
	/** 关于协议 */
	public static final String AGREEMENT_URL = DOMAIN_NAME
			+ "index.php?app=api&mod=ElseConfig";
	/**
	 * Has the same string as AGREEMENT_URL, so both constants request the same endpoint.
	 */
	public static final String CONFIG_URL = DOMAIN_NAME
			+ "index.php?app=api&mod=ElseConfig";
	/** 设置机器专辑 */
	public static final String SET_ALBUM_URL = DOMAIN_NAME
			+ "index.php?app=newapi&mod=Story&act=setJq";
	/** 第三方登录 */
	public static final String THIRD_LOGIN_URL = DOMAIN_NAME
			+ "index.php?app=api&mod=Oauth&act=getLoginConfig";
	/** 修改个人信息 */
	public static final String SET_ACCOUNT_INFO = DOMAIN_NAME
			+ "index.php?app=api&mod=User&act=faceUpdate";
	/** 设置宝宝信息 */
	public static final String SET_BABY_INFO = DOMAIN_NAME
			+ "index.php?app=api&mod=User&act=setBabyInfo";
	/** 宝宝年龄列表 */
	public static final String BABY_AGE_LIST = DOMAIN_NAME
			+ "index.php?app=api&mod=Age&act=getList";
	/** 分类下获取专辑 */
	public static final String GET_ALBUM_BY_CLASSIFY = DOMAIN_NAME
			+ "index.php?app=api&mod=Source&act=getGroupByCate";
	/** 热门专辑 */
	public static final String GET_HOT_UNION = DOMAIN_NAME
			+ "index.php?&app=api&mod=Source&act=getHotGroup";
	/** fm list */
	public static final String GET_FM_LIST = DOMAIN_NAME
			+ "index.php?app=api&mod=FM&act=getList";
	/** 查看所有分类 */
	public static final String GET_SOURCE_LIST = DOMAIN_NAME
			+ "index.php?app=api&mod=Source&act=cateAll";
	/** 专辑内容 */
	public static final String GET_UNION_LIST = DOMAIN_NAME
			+ "index.php?app=api&mod=Source&act=getSourceByGroup";
	/** 资源下内容 */
	public static final String GET_FM_SOURCE_LIST = DOMAIN_NAME
			+ "index.php?&app=api&mod=FM&act=getSourceList";
	/** 搜索资源 */
	public static final String SEARCH_SOURCE_URL = DOMAIN_NAME
			+ "index.php?app=api&mod=Source&act=getList";
	/** 个人信息 */
	public static final String USER_INFO_URL = DOMAIN_NAME
			+ "index.php?app=api&mod=User&act=getUserInfo";
	/** 热门fm */
	public static final String GET_HOT_FM = DOMAIN_NAME
			+ "index.php?app=api&mod=FM&act=getHot";
	/** 搜索指定资源 */
	public static final String GET_UNION_SINGLE_MUSIC = DOMAIN_NAME
			+ "index.php?app=api&mod=Source&act=getInfo";
	/** fm详情 */
	public static final String GET_FM_DETAILS = DOMAIN_NAME
			+ "index.php?app=api&mod=FM&act=getFMInfo";
	/** 专辑详情 */
	public static final String GET_UNION_DETAILS = DOMAIN_NAME
			+ "index.php?app=api&mod=Source&act=getGroupInfo";

	/** 登录 */
	public static final String LOGIN_URL = DOMAIN_NAME
			+ "index.php?app=api&mod=Oauth&act=authorize_new";
	/** 产品服务 */
	public static final String PRODUCT_LIST_URL = DOMAIN_NAME
			+ "index.php?app=api&mod=Goods&act=getList";
	/** 注册 */
	public static final String REGISTER_URL = DOMAIN_NAME
			+ "index.php?app=api&mod=Oauth&act=register";

	/** 专辑搜索关键字 */
	public static final String GET_FM_WORDS = DOMAIN_NAME
			+ "index.php?app=api&mod=Source&act=getTopSource";

	/**
	 * Like the other derived endpoints, this one appends a path with no leading slash, so
	 * DOMAIN_NAME must keep its trailing slash or every concatenated address breaks.
	 */
	public static final String COLLECT_LIST_URL = DOMAIN_NAME
			+ "index.php?app=api&mod=Source&act=getCollection";

	/**
	 * Uses the same module as UNREAD_MES_URL and differs only in the act parameter, which selects
	 * the system-notification query.
	 */
	public static final String NOTIFICATION_URL = DOMAIN_NAME
			+ "index.php?app=api&mod=Notifytion&act=get_system_notify";

	/**
	 * Asks the same module for a message count instead of notification content.
	 */
	public static final String UNREAD_MES_URL = DOMAIN_NAME
			+ "index.php?app=api&mod=Notifytion&act=get_message_count";
}
