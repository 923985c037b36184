/*
 * Parcelable pair of a sync view state and an integer progress that compares by value, so equal
 * pairs are equal objects with equal hashes.
 */
package art.color.planet.paint.module.migrate.v.vo;

import android.os.Parcel;
import android.os.Parcelable;

import art.color.planet.paint.gallery.sync.SyncStates;

import java.util.Objects;

public class MigrateProgressVo implements Parcelable {
	public SyncStates.ViewState state;
	public int progress;

	public MigrateProgressVo(SyncStates.ViewState state, int progress) {
		this.state = state;
		this.progress = progress;
	}


	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Requires the exact class, so an instance of a subclass never equals this one.
		if (obj == null || MigrateProgressVo.class != obj.getClass()) {
			return false;
		}
		MigrateProgressVo vo = (MigrateProgressVo) obj;
		return progress == vo.progress && state == vo.state;
	}

	@Override
	public int hashCode() {
		return Objects.hash(state, progress);
	}

	@Override
	public String toString() {
		return "MigrateProgressVo{, " + "state=" + state + ", progress=" + progress + '}';
	}

	/**
	 * Parcel creator required by the Parcelable contract; it rebuilds instances through the
	 * protected Parcel constructor.
	 */
	public static final Creator<MigrateProgressVo> CREATOR = new Creator<MigrateProgressVo>() {
		@Override
		public MigrateProgressVo createFromParcel(Parcel in) {
			return new MigrateProgressVo(in);
		}

		@Override
		public MigrateProgressVo[] newArray(int size) {
			return new MigrateProgressVo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// State is written as a Serializable before progress, and the Parcel constructor must read
		// them back in this same order.
		parcel.writeSerializable(this.state);
		parcel.writeInt(this.progress);
	}

	protected MigrateProgressVo(Parcel in) {
		this.state = (SyncStates.ViewState) in.readSerializable();
		this.progress = in.readInt();
	}
}
