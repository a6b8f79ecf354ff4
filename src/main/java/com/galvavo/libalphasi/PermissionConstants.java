package com.galvavo.libalphasi;

public interface PermissionConstants {

  public static final int PPOS_LICENCE_SAFE = 29;
  public static final long PFLAG_LICENCE_CAL = 0x1L;
  public static final long PFLAG_LICENCE_EMAIL = 0x4L;
  public static final long PFLAG_LICENCE_CHAT = 0x1000;
  public static final long PFLAG_LICENCE_TODO = 0x100000L;
  public static final long PFLAG_LICENCE_ADMIN = 0x200000L;
  public static final long PFLAG_LICENCE_ADDR = 0x400000L;
  public static final long PFLAG_LICENCE_SAFE = 1L << PPOS_LICENCE_SAFE;
  // Viewtags s. sidb.TBLSettings
  public static final long PFLAG_VIEW_ADMIN = 0x40000000L;
  // Flags für Userprivilegien
  public static final long PFLAG_USERS_VIEWOTHERS = 0x80000000L;
  public static final long PFLAG_USERS_CREATE = 0x100000000L;
  public static final long PFLAG_USERS_MOD = 0x200000000L;
  public static final long PFLAG_DEFAULT_CAT_SET = 0x200000L;
  public static final long PFLAGS_DEFAULT = PFLAG_LICENCE_CAL
          | PFLAG_LICENCE_EMAIL
          | PFLAG_LICENCE_CHAT
          | PFLAG_LICENCE_TODO
          | PFLAG_LICENCE_ADDR
          | PFLAG_LICENCE_SAFE
          | PFLAG_USERS_VIEWOTHERS;
  public static final long PFLAGS_ONLINE_DEFAULT = PFLAG_LICENCE_CAL
          | PFLAG_LICENCE_EMAIL
          | PFLAG_LICENCE_CHAT
          | PFLAG_LICENCE_TODO
          | PFLAG_LICENCE_ADMIN
          | PFLAG_LICENCE_ADDR
          | PFLAG_LICENCE_SAFE
          | PFLAG_USERS_CREATE
          | PFLAG_USERS_MOD;
}
