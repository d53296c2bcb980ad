package fenteza.transport.app.ui.fragment;

import fenteza.transport.app.model.Announcement;

/**
 * Notified when the main announcement has been loaded.
 */
public interface AnnouncementListener {
    void onAnnouncement(Announcement announcement);
}
