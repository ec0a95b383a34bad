/*
 * Fragment base that holds a CommandLinker set from outside and exposes it read-only to
 * subclasses; it stays null until setCommandLinker is called.
 */
package cn.com.brilabex.wewatt;

import android.app.Fragment;

public class BaseFragment extends Fragment
{
    private CommandLinker mCommandLinker = null;

    public final void setCommandLinker(CommandLinker linker)
    {
        mCommandLinker = linker;
    }

    protected final CommandLinker getCommandLinker()
    {
        return mCommandLinker;
    }
}
