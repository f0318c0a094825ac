/*
 * Binds FilmDetailActivity's view fields to the views with matching ids, and clears them again
 * later. The one-argument constructor searches the activity window's decor view, while the
 * two-argument one takes any root. Each typed lookup through Utils.findRequiredViewAsType fails if
 * the id is absent or the view is the wrong type, and the message names the field. unbind drops
 * the activity and nulls every field the constructor set, and a second call throws.
 */
package com.nortezo.aipbbs.business.activity;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.nortezo.aipbbs.business.R;

public class FilmDetailActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared at the start of unbind, which is how a repeated unbind is
   * detected.
   */
  private FilmDetailActivity target;

  public FilmDetailActivity_ViewBinding(FilmDetailActivity target) {
    // Uses the whole window as the search root, so the activity's content view must already be set
    // when this runs.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Assigns the target's fields directly, so those fields must be non-private for this class in
   * the same package to reach them.
   */
  public FilmDetailActivity_ViewBinding(FilmDetailActivity target, View source) {
    this.target = target;

    target.printTip = Utils.findRequiredViewAsType(source, R.id.printTip, "field 'printTip'", TextView.class);
    target.connectBtn = Utils.findRequiredViewAsType(source, R.id.connectBtn, "field 'connectBtn'", Button.class);
    target.printBtn = Utils.findRequiredViewAsType(source, R.id.printBtn, "field 'printBtn'", Button.class);
    target.tvFileTitle = Utils.findRequiredViewAsType(source, R.id.tv_file_title, "field 'tvFileTitle'", TextView.class);
    target.tvFilmState = Utils.findRequiredViewAsType(source, R.id.tv_film_state, "field 'tvFilmState'", TextView.class);
    target.tvCardNumber = Utils.findRequiredViewAsType(source, R.id.tv_card_number, "field 'tvCardNumber'", TextView.class);
    target.tvFilmPrice = Utils.findRequiredViewAsType(source, R.id.tv_film_price, "field 'tvFilmPrice'", TextView.class);
    target.rl_price = Utils.findRequiredViewAsType(source, R.id.rl_price, "field 'rl_price'", RelativeLayout.class);
    target.tv_cel_price = Utils.findRequiredViewAsType(source, R.id.tv_cel_price, "field 'tv_cel_price'", TextView.class);
    target.tvFilmDate = Utils.findRequiredViewAsType(source, R.id.tv_film_date, "field 'tvFilmDate'", TextView.class);
    target.linearFilm = Utils.findRequiredViewAsType(source, R.id.linear_film, "field 'linearFilm'", LinearLayout.class);
    target.tvNumber = Utils.findRequiredViewAsType(source, R.id.tv_number, "field 'tvNumber'", TextView.class);
    target.tvState = Utils.findRequiredViewAsType(source, R.id.tv_state, "field 'tvState'", TextView.class);
    target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'tvPrice'", TextView.class);
    target.tvValidDate = Utils.findRequiredViewAsType(source, R.id.tv_valid_date, "field 'tvValidDate'", TextView.class);
    target.tvAddDate = Utils.findRequiredViewAsType(source, R.id.tv_add_date, "field 'tvAddDate'", TextView.class);
    target.tvVerifyDate = Utils.findRequiredViewAsType(source, R.id.tv_verify_date, "field 'tvVerifyDate'", TextView.class);
    target.tvUserId = Utils.findRequiredViewAsType(source, R.id.tv_user_id, "field 'tvUserId'", TextView.class);
    target.tv_car = Utils.findRequiredViewAsType(source, R.id.tv_car, "field 'tv_car'", TextView.class);
    target.tv_car2 = Utils.findRequiredViewAsType(source, R.id.tv_car2, "field 'tv_car2'", TextView.class);
    target.tvUserName = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'tvUserName'", TextView.class);
    target.tv_cel_return = Utils.findRequiredViewAsType(source, R.id.tv_cel_return, "field 'tv_cel_return'", TextView.class);
    target.tv_return_time = Utils.findRequiredViewAsType(source, R.id.tv_return_time, "field 'tv_return_time'", TextView.class);
    target.rl_cel_return = Utils.findRequiredViewAsType(source, R.id.rl_cel_return, "field 'rl_cel_return'", RelativeLayout.class);
    target.rl_state = Utils.findRequiredViewAsType(source, R.id.rl_state, "field 'rl_state'", RelativeLayout.class);
    target.rl_valid_date = Utils.findRequiredViewAsType(source, R.id.rl_valid_date, "field 'rl_valid_date'", RelativeLayout.class);
    target.rl_add_date = Utils.findRequiredViewAsType(source, R.id.rl_add_date, "field 'rl_add_date'", RelativeLayout.class);
    target.rl_cel_price = Utils.findRequiredViewAsType(source, R.id.rl_cel_price, "field 'rl_cel_price'", RelativeLayout.class);
    // view1, view5 and view6 are bound as plain View with no type check, so only their presence is
    // required.
    target.view1 = Utils.findRequiredView(source, R.id.view1, "field 'view1'");
    target.view5 = Utils.findRequiredView(source, R.id.view5, "field 'view5'");
    target.view6 = Utils.findRequiredView(source, R.id.view6, "field 'view6'");
  }

  @Override
  public void unbind() {
    FilmDetailActivity target = this.target;
    // A second unbind fails with this exception instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field lets the bound views be released with their layout even while the
    // activity object itself is still referenced.
    target.printTip = null;
    target.connectBtn = null;
    target.printBtn = null;
    target.tvFileTitle = null;
    target.tvFilmState = null;
    target.tvCardNumber = null;
    target.tvFilmPrice = null;
    target.rl_price = null;
    target.tv_cel_price = null;
    target.tvFilmDate = null;
    target.linearFilm = null;
    target.tvNumber = null;
    target.tvState = null;
    target.tvPrice = null;
    target.tvValidDate = null;
    target.tvAddDate = null;
    target.tvVerifyDate = null;
    target.tvUserId = null;
    target.tv_car = null;
    target.tv_car2 = null;
    target.tvUserName = null;
    target.tv_cel_return = null;
    target.tv_return_time = null;
    target.rl_cel_return = null;
    target.rl_state = null;
    target.rl_valid_date = null;
    target.rl_add_date = null;
    target.rl_cel_price = null;
    target.view1 = null;
    target.view5 = null;
    target.view6 = null;
  }
}
