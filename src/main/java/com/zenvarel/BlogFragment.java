/*
 * Lists blog posts and opens the tapped one in BlogActivity. onAttach stores the host in the
 * static MainActivity.acty, and init and BlogTask then use it for the drawer, the title, the
 * connectivity check and the Api helper. When the device is online, BlogTask shows the Api
 * progress dialog and fetches the blog JSON off the main thread. It parses each array element into
 * a BlogBean and binds a BlogAdapter1 over the blogs list. A tap passes that bean's link to
 * BlogActivity as the "bloglink" extra.
 */
package com.zenvarel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.zenvarel.adapter.BlogAdapter1;
import com.zenvarel.model.BlogBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlogFragment extends Fragment {
    private View v;
    ListView listView;
    private ArrayList<BlogBean> blogs;
    @Override
    public void onAttach(Activity activty) {
        super.onAttach(activty);
        // The cast throws ClassCastException if this fragment is attached to any activity other
        // than MainActivity.
        MainActivity.acty = (MainActivity) activty;
    }



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.blog_activity, container, false);
        init();
        return v;
    }

    public void init(){
        listView = (ListView) v.findViewById(R.id.listview);
        blogs = new ArrayList<BlogBean>();

        // Locking nav_filter closed keeps the filter drawer from opening while the blog list is
        // shown.
        MainActivity.acty.drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, MainActivity.acty.nav_filter);
        MainActivity.acty.drawerArrowDrawable.setColor(Color.WHITE);

        // If getString fails, for example because the fragment has lost its context, the fallback
        // lets the activity resolve the resource id itself.
        try {
            MainActivity.acty.setTitle(getString(R.string.our_blog));
        }catch (Exception e){
            MainActivity.acty.setTitle(R.string.our_blog);
        }

        // When offline, no task runs and the list stays empty with no message.
        if(MainActivity.acty.api.checkInternet()){
            new BlogTask().execute();
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getContext(), BlogActivity.class);
                // position indexes blogs directly, which lines up only because the adapter is
                // built over this same list.
                intent.putExtra("bloglink", blogs.get(position).getLink());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private class BlogTask extends AsyncTask<Void,Void,String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            MainActivity.acty.api.pDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Runs on a background thread and returns the raw response text for onPostExecute to
            // parse.
            return MainActivity.acty.api.getBlog();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            MainActivity.acty.api.pDialog.dissmiss();
            try {
                // Expects an array of objects, each with name, create_date, subtitle, id, url and
                // image. A missing key throws JSONException, which leads to the error toast below.
                JSONArray jsonArray = new JSONArray(s);
                for (int i=0; i<jsonArray.length(); i++){
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    BlogBean blogBean = new BlogBean();
                    blogBean.setBlogName(jsonObject.getString("name"));
                    blogBean.setBlogdate(jsonObject.getString("create_date"));
                    blogBean.setSubtitle(jsonObject.getString("subtitle"));
                    blogBean.setId(jsonObject.getInt("id"));
                    blogBean.setLink(jsonObject.getString("url"));
                    blogBean.setImgurl(jsonObject.getString("image"));
                    blogs.add(blogBean);
                    // The adapter is rebuilt on every pass, so an array of three posts sets it
                    // three times and the last one covers all of them. An empty array never sets
                    // an adapter. If a later element fails to parse, the posts already added stay
                    // on screen.
                    listView.setAdapter(new BlogAdapter1(getActivity(), blogs));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                MainActivity.acty.api.alertUtils.showToast(MainActivity.acty, R.string.error_try_again, Toast.LENGTH_SHORT);
            }
        }
    }
}
