package com.renvivel.ycf.pages.moreview;

/**
 * Tag of a DownloadGridItem: the template bound to the cell (its tid, which is also the id its
 * download runs under) and the cell's download state. A new tag has no template (tid -1, which the
 * cell lookups by tid never match) and is Init.
 */
public class DownloadGridItemTag
{
    private Long tid = -1L;
    private DownloadGridItem.DownloadState state = DownloadGridItem.DownloadState.Init;

    public Long getTid()
    {
        return tid;
    }

    public void setTid(Long tid)
    {
        this.tid = tid;
    }

    public DownloadGridItem.DownloadState getState()
    {
        return state;
    }

    public void setState(DownloadGridItem.DownloadState state)
    {
        this.state = state;
    }
}
