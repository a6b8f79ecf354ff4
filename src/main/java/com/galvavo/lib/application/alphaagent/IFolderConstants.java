package com.galvavo.lib.application.alphaagent;

/**
 * IFolderConstants.
 * IFolderConstants interface holds Folder Id's of special folders used within the system.
 */
public interface IFolderConstants {

    /**
     * First id available for user defined folders.
     */
    int FIRST_USER_FOLDER = 100;

    int FOLDERID_EMAIL = 1;
    int FOLDERID_INBOX = 1 * 10 + 1;
    int FOLDERID_OUTBOX = 1 * 10 + 2;
    int FOLDERID_SENTITEMS = 1 * 10 + 3;
    int FOLDERID_TRASH = 1 * 10 + 4;
    int FOLDERID_DRAFTS = 1 * 10 + 5;
    int FOLDERID_SPAM = 1 * 10 + 6;

    int FOLDERID_CALENDAR = 2;
    int FOLDERID_ADDRESS = 3;
    int FOLDERID_TODO = 4;
    int FOLDERID_CHAT = 5;
    int FOLDERID_ADMIN = 6;

    int FOLDERID_TIMEREC = 7;
    int FOLDERID_EXAMPLE = 8;
    int FOLDERID_SAFE = 9;
}
