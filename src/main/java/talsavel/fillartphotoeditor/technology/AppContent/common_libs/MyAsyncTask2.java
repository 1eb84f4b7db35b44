package talsavel.fillartphotoeditor.technology.AppContent.common_libs;

import android.os.AsyncTask;

// The base of the app's background tasks: doInBackground, onPostExecute and execute(Params...) as AsyncTask has them
public abstract class MyAsyncTask2<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
